/*
 * A CSceneNode subclass that adds no fields or behaviour.
 */
package SyvaRa.scene;

public class CWorld extends CSceneNode {
}
