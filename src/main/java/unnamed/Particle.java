package unnamed;

// 死亡火花粒子；tick 计数到 tickLimit 时缩小一次
final class Particle {
    int x;
    int y;
    int angle;
    int distance;
    int size;
    int speed;
    int tick;
    int tickLimit;
}
