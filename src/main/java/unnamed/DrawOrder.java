package unnamed;

// 绘制排序项：按 key 排序，index 指向所绘对象
final class DrawOrder {
    int key;
    int index;
}
