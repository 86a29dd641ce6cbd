package app.torch;

// Используется для события "Ошибка устройства"
public final class CameraErrorEvent {
}
