/**
 * One rising message over a game, such as a Yahoo or an Ouch, tied to the object that caused
 * it. It is drawn rising as its age counts down to 0.
 */
public final class Bubble {

	public int worldX, worldY;

	public int kind;

	public int objectIndex;

	/**
	 * Frames left: 7 at creation, counting down to 0 as it rises.
	 */
	public int age = 7;

	public Bubble(BaseCanvas canvas, int x, int y, int kind, int objectIndex) {
		worldX = x;
		worldY = y;
		this.kind = kind;
		this.objectIndex = objectIndex;
	}

}
