import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The screens' superclass: a full-screen canvas, so the soft keys reach keyPressed, with a game
 * loop thread that calls update with a running tick count and repaints until it is stopped.
 */
public abstract class BaseCanvas extends Canvas implements Runnable {

	/**
	 * Milliseconds slept after each update and repaint, so the loop runs at most about 20 ticks a
	 * second.
	 */
	private static final int FRAME_TIME = 50;

	private int width, height;

	/**
	 * Volatile so that when stopLoop clears it from another thread, run's while loop sees the
	 * change and ends.
	 */
	private volatile Thread loop = null;

	private int tick = 0;

	public BaseCanvas(int width, int height) {
		this.width = width;
		this.height = height;
		setFullScreenMode(true);
	}

	protected void paint(Graphics g) {
		paint(g, width, height);
	}

	public abstract void paint(Graphics g, int w, int h);

	public abstract void update(int tick);

	public abstract void loadImages();

	public abstract void unloadImages();

	/**
	 * Starts the loop unless it is already running.
	 */
	public void startLoop() {
		if (loop == null) {
			loop = new Thread(this);
			loop.start();
		}
	}

	/**
	 * Stops the loop and waits for its last update, so the screen can unload its images after.
	 */
	public void stopLoop() {
		Thread running = loop;
		loop = null;
		// A thread joining itself would wait forever. So a call from inside update only clears
		// loop and returns.
		if (running != null && running != Thread.currentThread()) {
			try {
				running.join();
			} catch (InterruptedException e) {
			}
		}
	}

	public void run() {
		// The loop ends once loop no longer names this thread, whether it was stopped or replaced
		// by a newer start.
		while (loop == Thread.currentThread()) {
			update(tick++);
			repaint();
			try {
				Thread.sleep(FRAME_TIME);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Repaints now.
	 */
	public void refresh() {
		repaint();
		// serviceRepaints blocks until the pending paint has run.
		serviceRepaints();
	}

	/**
	 * The MIDlet is paused: the loop stops until resume.
	 */
	public void pause() {
		stopLoop();
	}

	public void resume() {
		startLoop();
	}

}
