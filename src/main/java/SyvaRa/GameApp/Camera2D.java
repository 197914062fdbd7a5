/*
 * A Camera subclass that adds nothing, so it behaves like Camera.
 */
package SyvaRa.GameApp;

public class Camera2D extends Camera
{
}
