package app.torch;

// Используется для события "Кнопки мигание"
public final class StrobeStartEvent {
}
