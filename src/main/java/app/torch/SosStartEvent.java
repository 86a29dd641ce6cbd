package app.torch;

// Используется для события "Кнопки SOS"
public final class SosStartEvent {
}
