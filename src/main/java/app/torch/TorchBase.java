/*
 * Empty base class with only a public no-argument constructor.
 */
package app.torch;

public class TorchBase {

    public TorchBase() {
    }

}
