package unnamed;

// 地图槽位（只被创建，不读任何成员）
final class MapSlot {
}
