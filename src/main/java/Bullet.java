/**
 * A bullet in the Train Robbery, moving speed pixels a tick along its row. A low one is fired
 * at a ducking player.
 */
public final class Bullet {

	public int x, y;

	public int speed;

	/**
	 * True for the player's own shots, false for those fired at the player.
	 */
	public boolean fromPlayer;

	public int width, height;

	public boolean low;

	public Bullet(BaseCanvas canvas, int x, int y, int speed, int rise, boolean fromPlayer, int width, int height, boolean low) {
		this.x = x;
		this.y = y;
		this.speed = speed;
		this.fromPlayer = fromPlayer;
		this.width = width;
		this.height = height;
		this.low = low;
	}

}
