/*
 * Actions a host activity offers its fragments, which cast it to this type.
 */
package app.flash;

import app.torch.TorchController;

public interface FlashController {
	void toggleTorch();
	void toggleSos();
	void resumeLight();
	TorchController getTorchController();
}
