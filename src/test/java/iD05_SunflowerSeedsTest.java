/*
 * Tests the sunflower-seeds demo in two ways. Some tests start it as a child JVM in a temporary
 * sketch folder whose XM song is cut to a set number of orders, then read the child's merged
 * output from out.txt. Others build the sketch in this JVM and drive its GL renderer on an
 * offscreen GL2 drawable, one display() call a frame. Every child that start launches is recorded
 * and killed forcibly after each test. main is the entry point for one such child: it runs the
 * demo and then sends its window a close event.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;

import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLDrawableFactory;
import com.jogamp.opengl.GLProfile;

import processing.core.PApplet;

import vitamin.math.Vector3;

public class iD05_SunflowerSeedsTest {

	/** A sketch folder with the project's data, its song cut to the given number of orders (7.68 s each). */
	static File sketchFolder(int orders) throws Exception {
		// Each call makes a fresh temporary folder, so tests never share data files or out.txt.
		File dir = Files.createTempDirectory("sketch").toFile();
		new File(dir, "data").mkdir();
		for (String name : new String[] { "text.txt", "ne7-yes_mama.xm" })
			Files.copy(new File("data", name).toPath(), new File(dir, "data/" + name).toPath());
		try (RandomAccessFile song = new RandomAccessFile(new File(dir, "data/ne7-yes_mama.xm"), "rw"))
		{
			song.seek(64); // the song length in the XM header
			// write(int) stores only the low byte, so orders must fit in one byte; 1 gives a 7.68
			// s song, 12 about 92 s.
			song.write(orders);
		}
		return dir;
	}

	/**
	 * Children started by this test instance; endChildren kills them so a failed or timed-out test
	 * leaves no demo running.
	 */
	final List<Process> children = new ArrayList<>();

	/** Runs a main class as a child process in the folder, its output going to out.txt there. */
	Process start(File dir, String mainClass) throws Exception {
		String java = System.getProperty("java.home") + "/bin/java";
		// The child uses this JVM's own java binary and class path, so it sees the same classes
		// and stubs; stderr is merged into out.txt, which each start overwrites.
		Process child = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), mainClass).directory(dir)
				.redirectErrorStream(true).redirectOutput(new File(dir, "out.txt")).start();
		children.add(child);
		return child;
	}

	@After
	public void endChildren() {
		children.forEach(Process::destroyForcibly);
	}

	/**
	 * Reads the whole file on each call, so it holds only what the child has written so far.
	 */
	static String output(File dir) throws Exception {
		return Files.readString(new File(dir, "out.txt").toPath());
	}

	/**
	 * Has no timeout of its own; the calling test's timeout bounds this poll, including when the
	 * child dies before printing.
	 */
	static void awaitInit(File dir) throws Exception {
		while (!output(dir).contains("init finished"))
			Thread.sleep(100);
	}

	static iD05_SunflowerSeeds sketch(File dir, boolean renderToVideo) {
		iD05_SunflowerSeeds sketch = new iD05_SunflowerSeeds();
		// Points the sketch at the temporary folder, so its data files are read from there.
		sketch.sketchPath = dir.getPath();
		sketch.renderToVideo = renderToVideo;
		return sketch;
	}

	/** Draws the sketch's first frame through its GL renderer on an offscreen drawable, as the demo window does. */
	static GLAutoDrawable draw(iD05_SunflowerSeeds sketch) {
		GLProfile profile = GLProfile.get(GLProfile.GL2);
		GLAutoDrawable drawable = GLDrawableFactory.getFactory(profile).createOffscreenAutoDrawable(null,
				new GLCapabilities(profile), null, sketch.WIDTH, sketch.HEIGHT);
		// GLRenderer is an inner class bound to this sketch; the first display() runs its init and
		// then draws frame one.
		drawable.addGLEventListener(sketch.new GLRenderer());
		drawable.display();
		return drawable;
	}

	@Test(timeout = 60000)
	public void demoPlaysItsMusicAndEndsWithIt() throws Exception {
		File dir = sketchFolder(1);
		long started = System.nanoTime();
		Process demo = start(dir, "iD05_SunflowerSeeds");
		// 50 s leaves room for startup around the 7.68 s one-order song.
		assertTrue(demo.waitFor(50, TimeUnit.SECONDS));
		assertEquals(0, demo.exitValue());
		assertTrue(output(dir).contains("init finished"));
		assertTrue(output(dir).contains("looping: false"));
		// Measured from launch to exit, so a demo that quits before its 7.68 s of music fails
		// here.
		assertTrue("ended before its music", System.nanoTime() - started > 7.68e9);
	}

	@Test(timeout = 90000)
	public void escOrClosingTheWindowEndsTheProgram() throws Exception {
		// 12 orders, about 92 s, so the music cannot end the demo before the key press does.
		File dir = sketchFolder(12);
		Process demo = start(dir, "iD05_SunflowerSeeds");
		awaitInit(dir);
		Robot robot = new Robot();
		robot.mouseMove(20, 20); // a click into the demo window, beside the applet's own small one
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.delay(500);
		robot.keyPress(KeyEvent.VK_ESCAPE);
		robot.keyRelease(KeyEvent.VK_ESCAPE);
		assertTrue(demo.waitFor(10, TimeUnit.SECONDS));
		assertEquals(0, demo.exitValue());

		// Runs this class's main in the same folder; start overwrites out.txt, so the check below
		// reads only this child's output.
		Process closed = start(dir, getClass().getName());
		assertTrue(closed.waitFor(40, TimeUnit.SECONDS));
		assertEquals(0, closed.exitValue());
		assertTrue(output(dir).contains("demo stopped: true"));
	}

	@Test
	public void renderToVideoSavesEachFrameUpright() throws Exception {
		iD05_SunflowerSeeds sketch = sketch(sketchFolder(12), true);
		GLAutoDrawable drawable = draw(sketch);
		// After the first frame, video mode has advanced the timer by exactly one 1/60 s step.
		assertEquals(1 / 60f, sketch.timer.getCurrTime(), 1e-6f);
		// 300 steps of 1/60 s add 5 s of sketch time without drawing.
		for (int i = 0; i < 300; i++)
			sketch.timer.update(); // past the fade in
		drawable.display();
		// The first display() saved frame0000000 and the second saved frame0000001; getRGB >> 16 &
		// 0xFF below is the red channel.
		assertTrue(new File(sketch.sketchPath, "SEQ/frame0000000.png").exists());
		BufferedImage frame = ImageIO.read(new File(sketch.sketchPath, "SEQ/frame0000001.png"));
		// the gradient is orange at the top left and dark grey at the bottom left
		assertTrue((frame.getRGB(0, 0) >> 16 & 0xFF) > 180);
		assertTrue((frame.getRGB(0, sketch.HEIGHT - 1) >> 16 & 0xFF) < 100);
	}

	@Test
	public void seedsLeaveInTextOrderOnTheirSchedule() throws Exception {
		iD05_SunflowerSeeds sketch = sketch(sketchFolder(12), false);
		GLAutoDrawable drawable = draw(sketch);
		List<Integer> born = new ArrayList<>();
		// Frame 1 was drawn by draw, so counting starts at 2, and a frame is recorded when it
		// added a seed.
		for (int frame = 2; born.size() < 3; frame++)
		{
			int before = sketch.scene._seeds.size();
			drawable.display();
			if(sketch.scene._seeds.size() > before)
				born.add(frame);
		}
		// 12 lines: the first seed at 30 degrees, 48 steps of 0.625, then one every 33 steps
		assertEquals(List.of(48, 81, 114), born);
		// Seed i carries text line i, so seeds are created in text order.
		for (int i = 0; i < 3; i++)
			assertEquals(i, seed(sketch, i)._textIndex);
		// One more frame moves seed 0 off the origin along its 30 degree direction, which atan2
		// recovers.
		drawable.display();
		Vector3 pos = seed(sketch, 0)._pos;
		assertTrue(pos.length() > 0);
		assertEquals(30, Math.toDegrees(Math.atan2(pos.y, pos.x)), 0.01);
	}

	static iD05_SunflowerSeeds.Seed seed(iD05_SunflowerSeeds sketch, int i) {
		return (iD05_SunflowerSeeds.Seed) sketch.scene._seeds.get(i);
	}

	@Test
	public void overlappingSeedsPushOnlyTheEarlierOne() throws Exception {
		iD05_SunflowerSeeds sketch = sketch(sketchFolder(12), false);
		draw(sketch);
		// Both seeds are created for text index 0, so they overlap.
		sketch.scene.createNewSeed(0);
		sketch.scene.createNewSeed(0);
		sketch.scene.repelBodyParts();
		// Only the first seed gets a push, of length 0.05; the second keeps zero velocity.
		assertEquals(0.05f, seed(sketch, 0)._vel.length(), 1e-6f);
		assertEquals(0, seed(sketch, 1)._vel.length(), 0);

		seed(sketch, 0)._vel.reset();
		// With the second seed 100 away along x, the first receives no push.
		seed(sketch, 1)._pos.set(100, 0, 0);
		sketch.scene.repelBodyParts();
		assertEquals(0, seed(sketch, 0)._vel.length(), 0);
	}

	@Test
	public void particlesRiseAndAreKeptTo175() throws Exception {
		iD05_SunflowerSeeds sketch = sketch(sketchFolder(12), false);
		draw(sketch);
		// Raw live list of the particle system, so its size can be read after each update.
		List particles = sketch.scene._pSystem._particleList;
		int most = 0;
		for (int i = 1; i <= 400; i++)
		{
			sketch.scene._pSystem.update(i); // an emission at each update
			most = Math.max(most, particles.size());
		}
		// Over 400 updates the count peaks at exactly 175.
		assertEquals(175, most);
		for (Object particle : particles)
			assertTrue(((iD05_SunflowerSeeds.Particle) particle)._vel.y > 0);

		// particles of one batch share their depth, and the sort by depth must still hold
		particles.clear();
		// z = i / 3 % 5 gives 0,0,0,1,1,1,2,2,2,3,3,3,4,4,4,0,…, so the list starts unsorted, with
		// runs of equal depth.
		for (int i = 0; i < 100; i++)
			particles.add(sketch.new Particle(i, new Vector3(0, 0, i / 3 % 5), 10));
		sketch.scene._pSystem.update(sketch.scene._pSystem.particleCountTime);
		// The comparison is <= because equal depths are allowed side by side.
		for (int i = 1; i < particles.size(); i++)
			assertTrue(((iD05_SunflowerSeeds.Particle) particles.get(i - 1))._pos.z <= ((iD05_SunflowerSeeds.Particle) particles.get(i))._pos.z);
	}

	/** Run as a child: starts the demo and, once it draws, closes its window as a window manager would. */
	public static void main(String[] args) throws Exception {
		iD05_SunflowerSeeds sketch = new iD05_SunflowerSeeds();
		// runSketch starts the sketch on Processing's own threads, so main goes on to poll.
		PApplet.runSketch(new String[] { "iD05_SunflowerSeeds" }, sketch);
		// At exit the hook prints whether deepFrame is null; the test expects true.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println("demo stopped: " + (sketch.deepFrame == null))));
		while (sketch.scene == null)
			Thread.sleep(100);
		// The close event is sent on the AWT event thread, as a window manager's would arrive.
		EventQueue.invokeLater(() -> sketch.deepFrame.dispatchEvent(new WindowEvent(sketch.deepFrame, WindowEvent.WINDOW_CLOSING)));
	}
}
