package SyvaRa.Renderer;

/**
 * 可渲染对象接口
 */

public class IRenderable {
}
