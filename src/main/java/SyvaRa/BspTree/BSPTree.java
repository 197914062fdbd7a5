package SyvaRa.BspTree;

/**
 * BSP树类
 * 
 */
public class BSPTree {

	/**
	 * BSP树节点
	 * 
	 */
	public static class Node {
		/**
		 * 前面部分
		 */
		public Node front;

		/**
		 * 后面部分
		 */
		public Node back;
	}
}
