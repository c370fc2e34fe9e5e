/*
 * Plays a real-time demo synced to module music. Text-labelled "seeds" are pushed out from a
 * spinning center one after another, over a gradient background with rising particle streaks. By
 * default setup stops Processing's loop and initDemo opens a JOGL frame. The frame's GLRenderer
 * builds the VGL wrapper, calls initApp once a GL context exists, and then runs drawP5 on every
 * animator tick. drawP5 renders and updates CustomScene, which owns a ParticleSystem and a list of
 * Seed objects, and then draws a fading black overlay. The inner classes read the outer fields
 * vgl, timer, _colors, textStrings and scene, so initApp must finish before any scene, particle or
 * seed code runs.
 */
import com.sun.opengl.util.FPSAnimator;

import crayolon.portamod.PortaMod;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.MemoryImageSource;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCanvas;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.glu.GLU;

import processing.core.PApplet;
import processing.core.PImage;

import vitamin.VCamera;
import vitamin.VGL;
import vitamin.VTextRenderer;
import vitamin.VTexture2D;
import vitamin.VTimer;
import vitamin.fx.Effect;
import vitamin.fx.EffectManager;
import vitamin.interpolation.Elastic;
import vitamin.math.Color4;
import vitamin.math.MathUtils;
import vitamin.math.Vector3;
import vitamin.utils.BufferUtils;

/**
 * Both the applet and the holder of state shared by all inner classes; each inner class reads
 * these fields directly rather than receiving them.
 */
public class iD05_SunflowerSeeds extends PApplet {

	/**
	 * Chooses between Processing's own OpenGL sketch loop (true) and the standalone JOGL frame
	 * driven by FPSAnimator (false); setup, initApp and draw all branch on it.
	 */
	boolean USE_PROCESSING = false;

	/**
	 * When true, initDemo replaces WIDTH and HEIGHT with the screen size, keeps the frame always
	 * on top and hides the cursor.
	 */
	boolean isFullScreen = true;
	int NUM_SAMPLES = 8; // multisample count, 0 turns multisampling off
	int WIDTH = 800;
	int HEIGHT = 450;
	/**
	 * Starts at 800/450, about 1.78; initApp and initDemo recompute it because WIDTH and HEIGHT
	 * can change to the screen size.
	 */
	float aspectRatio = ((float) WIDTH / HEIGHT);

	/**
	 * When true, the music is not started, the timer runs offline at 60 steps, each frame is saved
	 * as a PNG under SEQ, and the program exits once time passes 92.
	 */
	boolean renderToVideo = false;
	int frameCounter = 0;

	PortaMod mymod;

	PImage frameImage;
	PImage frameFlip;

	VTimer timer;
	VGL vgl;
	EffectManager fxMan;
	// scene
	CustomScene scene;
	VCamera cam;

	VTextRenderer textRender;
	String[] textStrings;
	/**
	 * Color4 palette shared by particles, seeds and the center disk; RenderScene reads entries 1
	 * and 2, so it must hold at least three.
	 */
	ArrayList _colors;
	Color4 currActiveColor;

	/**
	 * In the default path noLoop stops Processing's draw calls because frames come from the
	 * animator instead; initApp then runs later from GLRenderer.init, once a GL context exists.
	 */
	public void setup() {
		if(USE_PROCESSING)
		{
			size(WIDTH, HEIGHT, OPENGL);
			hint(DISABLE_DEPTH_TEST);
		}
		frameRate(1000);
		randomSeed(millis());
		if(!USE_PROCESSING)
			noLoop();
		if(!USE_PROCESSING)
		{
			println("Init window (demo)");
			initDemo();
		}
		else
		{
			initApp();
		}
	}

	/**
	 * Must run after vgl exists, because scene.Init takes vgl.gl(); in the demo path
	 * GLRenderer.init creates vgl just before calling this.
	 */
	public void initApp() {
		aspectRatio = ((float) WIDTH / HEIGHT);

		if(USE_PROCESSING)
		{
			// get gl interface from the applet
			vgl = new VGL(this);
			// set gl sync
			vgl.setVSync(true);
		}

		// init audio
		mymod = new PortaMod(this);
		// load sound
		mymod.doModLoad("ne7-yes_mama.xm", false, 6.02f);
		println("looping: " + mymod.looping);

		// set camera
		cam = new VCamera(this, 0, 100, 200, 0, 100, 0, 0, 1, 0);

		// init font
		textRender = new VTextRenderer(WIDTH, HEIGHT, "Arial Bold", 32, true, true);
		textRender.setColor(1.0f, 1.0f, 1.0f, 0.75f);

		// A missing or empty text.txt makes the next line fail, and Init later divides 360 by this
		// array's length.
		textStrings = loadStrings("text.txt");
		// Seeds take labels by index, starting at 0, so this makes the first seed, and every seed
		// whose index wraps to 0, show a blank label.
		textStrings[0] = " ";

		// init scene
		scene = new CustomScene();
		scene.Init(vgl.gl());

		// colors
		float i255 = 1.0f / 255.0f;
		// Channels are scaled from 0..255 to 0..1, for example 226 * i255 is about 0.886.
		_colors = new ArrayList();
		_colors.add(new Color4(1, 1, 1, 1));
		_colors.add(new Color4(226 * i255, 223 * i255, 154 * i255, 1));
		_colors.add(new Color4(235 * i255, 229 * i255, 77 * i255, 1));
		_colors.add(new Color4(117 * i255, 116 * i255, 73 * i255, 1));
		_colors.add(new Color4(255 * i255, 0 * i255, 81 * i255, 1));
		currActiveColor = (Color4) _colors.get(0);

		// play the modplayer
		if(!renderToVideo)
		{
			mymod.play();
		}

		// if capturing screen
		if(renderToVideo)
		{
			frameImage = createImage(WIDTH, HEIGHT, RGB);
			frameFlip = createImage(WIDTH, HEIGHT, RGB);
		}

		// timer
		if(renderToVideo)
		{
			timer = new VTimer(VTimer.OFFLINE, 60);
		}
		else
		{
			timer = new VTimer();
		}
		timer.start();
	}

	/**
	 * Only reached in the Processing path; otherwise noLoop stops these calls and
	 * GLRenderer.display drives drawP5.
	 */
	public void draw() {
		if(USE_PROCESSING)
		{
			drawP5();
		}
		else
		{
			// draw implemented by renderer
		}
	}

	public void drawP5() {
		// Read before timer.update(), so the whole frame uses the time reached at the end of the
		// previous update.
		float t = timer.getCurrTime();
		// update timer
		timer.update();

		vgl.begin();

		vgl.background(0.85f);

		// scene
		scene.Render(t);
		// Particles and seeds are drawn first and then advanced, so what is shown lags the
		// simulation by one step.
		scene.Update(t);

		// fade in/out
		vgl.ortho(WIDTH, HEIGHT);
		vgl.enableTexture(false);
		// fade in until fadeTime, then fade out
		float fadeTime = 88;
		// For example, t = 2 gives s = 0.4 and alpha 0.6, so the scene is fully visible from t =
		// 5; after 88, t = 90 gives alpha 0.5 and the screen is fully black at t = 92, where video
		// capture stops.
		if(t < fadeTime)
		{
			float s = MathUtils.clamp(t * 0.2f, 0.0f, 1.0f);
			vgl.fill(0, 1.0f - s);
		}
		else
		{
			// fade out
			float s = MathUtils.clamp((t - fadeTime) * 0.25f, 0.0f, 1.0f);
			vgl.fill(0, s);
		}
		vgl.rectTopLeft(WIDTH, HEIGHT);

		vgl.end();

		if(renderToVideo)
		{
			// glReadPixels returns the bottom row first, hence the flip before saving.
			frameImage.pixels = vgl.readPixels(0, 0, WIDTH, HEIGHT, 5);
			frameImage = flipImageVertical(frameImage);
			// nf pads the counter to seven digits, so frame 42 is saved as frame0000042.png.
			frameImage.save(sketchPath("SEQ/frame" + nf(frameCounter, 7) + ".png"));
			frameCounter++;
			if(frameCounter % 30 == 0)
				println("count: " + frameCounter);
			if(t > 92)
				System.exit(0);
		}

		if(!renderToVideo)
		{
			// Live mode ends the program as soon as the module player reports it has stopped.
			if(!mymod.playing)
			{
				System.exit(0);
			}
		}
	}

	/**
	 * Returns a new image in which row y holds source row h - 1 - y; with h = 450, row 0 receives
	 * row 449. The input pixels are first copied to tmpPix and are only read.
	 */
	public PImage flipImageVertical(PImage buffer) {
		int w = buffer.width;
		int h = buffer.height;
		PImage flipy = createImage(w, h, RGB);
		int[] tmpPix = new int[w * h];
		System.arraycopy(buffer.pixels, 0, tmpPix, 0, w * h);
		int index = 0;
		flipy.loadPixels();
		for (int y = 0; y < h; y++)
		{
			for (int x = 0; x < w; x++)
			{
				index = x + (h - 1 - y) * w;
				flipy.pixels[x + y * w] = tmpPix[index];
			}
		}
		flipy.updatePixels();
		return flipy;
	}

	public void stop() {
		super.stop();
	}

	// -----------------------------------------------------
	//
	// Custom Scene
	//
	// -----------------------------------------------------
	class CustomScene extends Effect {

		boolean _doUpdate;
		boolean _showCenter;
		VTexture2D _bgTex;
		VTexture2D _centerTex;
		/**
		 * Seeds in spawn order; index order matters to repelBodyParts, which pushes only the
		 * lower-indexed seed of an overlapping pair.
		 */
		ArrayList _seeds; // display bodyparts
		int _stringIndex;
		float _seedInitialVelocity;
		int blackOrWhite;
		Vector3 _center;
		Vector3 _radarPos;
		/**
		 * Current sweep angle in degrees, advanced by Update; _angleTarget is the angle at which
		 * the next seed spawns.
		 */
		float _angle;
		float _angleStep;
		float _lastAngleTarget;
		float _angleTarget;
		float _radius;
		float _maxRadius;
		Vector3 _constAccel;
		ParticleSystem _pSystem;
		GL _gl;

		/**
		 * Must run after textStrings is loaded, because the first spawn angle depends on the
		 * number of lines.
		 */
		public boolean Init(GL gl) {
			boolean result = true;

			// set opengl
			_gl = gl;

			// set active
			_doUpdate = true;
			_showCenter = true;

			// init particle system
			println("create particle system");
			_pSystem = new ParticleSystem(null);

			// create bodyparts
			_stringIndex = 0;
			_seeds = new ArrayList();
			_seedInitialVelocity = 15;

			// set center of rotation
			_center = new Vector3(0, 0, 0);
			_radarPos = new Vector3();

			// set initial angle
			_angle = 0;
			_angleStep = 0.50f;
			// For example, 20 text lines give a first target of 18 degrees; later targets step by
			// 20.625 degrees regardless of the count.
			_angleTarget = 360 / (float) textStrings.length;
			_lastAngleTarget = _angleTarget;
			_radius = 400;
			_maxRadius = 200;

			_gl.glLineWidth(1);

			return result;
		}

		/**
		 * startAngle is shifted by a quarter turn and x uses sin while y uses cos; the strip gets
		 * segmentCount + 1 vertices, for example a sweep of PI with 4 segments places a vertex
		 * every PI/4.
		 */
		public void drawArc(float x, float y, float w, float h, float startAngle, float sweepAngle, int segmentCount) {
			startAngle += 0.5f * PI;
			float segmentAngle = sweepAngle / segmentCount;
			float nextX = x + sin(startAngle) * w;
			float nextY = y + cos(startAngle) * h;
			vgl.beginShape(1);
			vgl.color4(1, 1, 1, 1);
			vgl.vertex(nextX, nextY, 0);
			for (int i = 1; i <= segmentCount; i++)
			{
				// set new vertex pos
				float angle = startAngle + (i * segmentAngle);
				nextX = x + sin(angle) * w;
				nextY = y + cos(angle) * h;
				// add vertex
				vgl.vertex(nextX, nextY, 0);
			}
			vgl.endShape();
		}

		public void Render(float currTime) {
			// render scene
			RenderScene(currTime);
		}

		/**
		 * The gradient is drawn in screen space, then the perspective camera at z = 400 is set;
		 * particles render before the rotateZ so they don't spin, while seeds, center and radar
		 * hand all share the rotated frame.
		 */
		public void RenderScene(float currTime) {

			float i255 = 1.0F / 255.0F;
			vgl.setDepthWrite(false);

			// draw background gradient
			vgl.ortho(WIDTH, HEIGHT);
			// Each corner carries its own colour, and GL blends between them across the quad.
			vgl.beginShape(3);
			vgl.color4(217 * i255, 161 * i255, 68 * i255, 1);
			vgl.vertex(0, 0, 0);
			vgl.color4(245 * i255, 233 * i255, 211 * i255, 1);
			vgl.vertex(WIDTH, 0, 0);
			vgl.color4(245 * i255, 233 * i255, 211 * i255, 1);
			vgl.vertex(WIDTH, HEIGHT, 0);
			vgl.color4(0.3f, 0.3f, 0.3f, 1);
			vgl.vertex(0, HEIGHT, 0);
			vgl.endShape();

			// set gl perspective
			vgl.perspective(45, aspectRatio, 1, 1000);

			// set gl modelview
			vgl.camera(0.0f, 0.0f, 400, 0, 0, 0, 0, 1, 0);

			vgl.setDepthWrite(false);

			_gl.glLineWidth(1);

			_pSystem.render();

			// Seed drawing uses degrees for rotateZ, so this turns the frame by 11.25 degrees per
			// second in the negative direction; at t = 8 that is -90.
			vgl.rotateZ(-currTime * 45 * 0.25f);

			float angleRad = radians(_angle);
			// Point on a circle of radius 400 around the center; _angle = 90 gives (0, 400), which
			// the hand below draws scaled by 0.07 as (0, 28).
			float x = cos(angleRad) * _radius;
			float y = sin(angleRad) * _radius;
			_radarPos.set(x, y, 0);
			_radarPos.add(_center);

			// draw rotating radar
			vgl.enableTexture(false);

			// draw seeds
			vgl.setDepthMask(false);

			vgl.setFlipV(true);
			vgl.fill(1);
			// Each seed is rendered and then advanced in the same pass, so its drawn position is
			// the one from the previous frame.
			for (int i = 0; i < _seeds.size(); i++)
			{
				Seed seed = (Seed) _seeds.get(i);
				seed.render(currTime);
				seed.update(currTime, _maxRadius);
			}

			// center
			if(_showCenter)
			{
				float centerSize = 30;

				vgl.fill(0, 0.5f);
				// Drop shadow: a half-black disk offset by (2, -2) under the coloured disks.
				vgl.ellipse(_center.x + 2, _center.y - 2, _center.z, centerSize, centerSize, 40);

				Color4 light = (Color4) _colors.get(1);
				vgl.fill(light.r, light.g, light.b, light.a);

				vgl.pushMatrix();
				vgl.translate(_center.x, _center.y, _center.z);
				// The center disk spins at 20 per second on top of the whole frame's rotation.
				vgl.rotateZ(currTime * 20);
				vgl.ellipse(0, 0, 0, centerSize, centerSize, 40);

				Color4 dark = (Color4) _colors.get(2);
				vgl.fill(dark.r, dark.g, dark.b, dark.a);
				vgl.ellipse(0, 0, 0, centerSize * 0.9f, centerSize * 0.9f, 40);
				vgl.popMatrix();
			}

			// draw line
			float lineScale = 0.07f;
			vgl.fill(0.3f, 0.5f);
			vgl.beginShape(1);
			vgl.vertex(_center.x, _center.y, _center.z);
			vgl.vertex(_radarPos.x * lineScale, _radarPos.y * lineScale, _radarPos.z * lineScale);
			vgl.endShape();

			// draw radius
			vgl.fill(0.3f, 1.0f);
			vgl.ellipse(0, 0, 0, 1, 1);
			vgl.ellipse(_radarPos.x * lineScale, _radarPos.y * lineScale, _radarPos.z * lineScale, 1, 1);
		}

		/**
		 * _angle grows 0.625 per call; a seed spawns when it is within ±0.625 of the target. With
		 * a first target of 18, angle 18.125 qualifies on call 29; the next target, 38.625, is met
		 * 33 calls later, at 38.75.
		 */
		public void Update(float currTime) {
			// check particle system
			_pSystem.update(currTime);

			// update animation
			if(_doUpdate)
			{
				_angleStep = 0.625f;
				_angle += _angleStep;

				float delta = _angleStep;
				if(_angle > _angleTarget - delta && _angle < _angleTarget + delta)
				{
					_lastAngleTarget = _angleTarget;
					// Moving the target right away stops the neighbouring angle inside the same
					// window from spawning a second seed.
					_angleTarget += 20.625f;
					createNewSeed(currTime);
					// Incremented after createNewSeed, so the seed just created keeps the previous
					// index, starting at 0.
					_stringIndex++;
				}
			}

			// update bodyparts
			repelBodyParts();
		}

		public void Release() {
		}

		/**
		 * The seed's push points from the center toward the angle just reached, normalized and
		 * scaled to 1.5 units.
		 */
		public void createNewSeed(float currTime) {
			// create pos
			Vector3 endPos = new Vector3();
			endPos.x = cos(radians(_lastAngleTarget)) * _radius;
			endPos.y = sin(radians(_lastAngleTarget)) * _radius;
			endPos.add(_center);
			float push = 1.5f;
			// The new seed's body radius; at 800x450 it is 5.625.
			float bodyRadius = HEIGHT / (float) WIDTH * 10;
			// A new vector each call, and Seed copies it, so no two seeds share acceleration
			// state.
			_constAccel = Vector3.sub(endPos, _center);
			_constAccel.normalize();
			_constAccel.mul(push);
			// create part
			Seed part = new Seed(_center, _constAccel, bodyRadius);
			blackOrWhite++;
			_seeds.add(part);
		}

		/**
		 * Visits each unordered pair once; two 5.625-radius seeds overlap when their centers are
		 * less than 5.625 apart. Only the older seed i is pushed, always outward along its own
		 * direction, so seeds keep their spawn order along each ray.
		 */
		public void repelBodyParts() {
			// check seeds
			for (int i = 0; i < _seeds.size(); i++)
			{
				for (int j = i + 1; j < _seeds.size(); j++)
				{
					Seed pj = (Seed) _seeds.get(j);
					Seed pi = (Seed) _seeds.get(i);
					if(j != i)
					{
						Vector3 dist = Vector3.sub(pj._pos, pi._pos);
						float length = dist.length();
						float combinedBodyRadius = (pj._bodyRadius + pi._bodyRadius) * 0.5f;
						if(length < combinedBodyRadius)
						{
							// push pi back (in other direction)
							pi.applyRepulseForce();
						}
					}
				}
			}
		}
	}

	// -------------------------------------------------------
	// Particle System
	// -------------------------------------------------------
	class Particle {
		int _index;
		float _startTime;
		float _speed;
		boolean _isDead;
		float _age;
		float _timeToLive;
		float _size;
		float _originSize;
		Vector3 _offset;
		Vector3 _origin;
		Vector3 _oldPos;
		Vector3 _pos;
		Vector3 _vel;
		int _tailRenderSegments;
		int _tailSize;
		ArrayList _tailList;
		Color4 _color;
		Color4 _originColor;

		/**
		 * Gives a random start position around the scene; ParticleSystem uses the origin
		 * constructor.
		 */
		Particle(int index, float timeToLive) {
			_index = index;
			reset(timeToLive);
		}

		Particle(int index, Vector3 origin, float timeToLive) {
			_index = index;
			reset(origin, timeToLive);
		}

		public void reset(float timeToLive) {
			// live
			_age = 0;
			_timeToLive = timeToLive;

			// size and speed
			_size = random(1, 6);
			_originSize = _size;
			_speed = random(1, 6);

			// set is dead
			_isDead = false;

			// start pos
			if(_pos == null)
			{
				// The first reset spreads y over 0..50 and z over ±500; later resets use ±300 on
				// all axes.
				_pos = new Vector3(random(-300, 300), random(0, 50), random(-500, 500));
			}
			else
			{
				_pos.set(random(-300, 300), random(-300, 300), random(-300, 300));
			}
			_oldPos = _pos.copy();
			_origin = _pos.copy();

			// reset velocity
			if(_vel == null)
			{
				_vel = new Vector3();
			}
			else
			{
				_vel.reset();
			}

			// reset tail and erase tail
			_tailSize = 8;
			_tailRenderSegments = 0;
			if(_tailList == null)
			{
				_tailList = new ArrayList();
			}
			else
			{
				_tailList.clear();
			}
			// The first tail entry is _pos itself, so it moves with the particle; the eight after
			// it are fixed copies.
			_tailList.add(_pos);
			// add tails
			for (int i = 0; i < _tailSize; i++)
			{
				_tailList.add(_pos.copy());
				_tailRenderSegments++;
			}
			// random(n) returns a float in [0, n), so the cast picks an index from 0 to n - 1.
			int randInt = (int) random(_colors.size());
			_color = ((Color4) _colors.get(randInt)).copy();
			_originColor = ((Color4) _colors.get(randInt)).copy();

			// new offset
			float offsetSize = 5;
			// Random theta and phi give a unit direction, since sin²t·cos²p + sin²t·sin²p + cos²t
			// = 1, so the offset is exactly 5 long.
			float t = random(0, PI);
			float p = random(0, TWO_PI);
			float x = sin(t) * cos(p);
			float y = sin(t) * sin(p);
			float z = cos(t);
			if(_offset == null)
				_offset = new Vector3(x * offsetSize, y * offsetSize, z * offsetSize);
			_offset.set(x * offsetSize, y * offsetSize, z * offsetSize);

			_vel.set(random(-1, 1), random(-1, 1), random(-1, 1));
			// Speed 1..6 times 0.02 caps each component at 0.12 units per update.
			_vel.mul(_speed * 0.02f);
			_startTime = timer.getCurrTime();
		}

		/**
		 * The origin is copied, so later movement never changes the caller's vector; the same emit
		 * point can seed several particles.
		 */
		public void reset(Vector3 origin, float timeToLive) {
			// live
			_age = 0;
			_timeToLive = timeToLive;

			// size and speed
			_size = random(1, 6);
			_originSize = _size;
			_speed = random(1, 6);

			// set is dead
			_isDead = false;

			// start pos
			_pos = origin.copy();
			_oldPos = _pos.copy();
			_origin = _pos.copy();

			// reset velocity
			if(_vel == null)
			{
				_vel = new Vector3();
			}
			else
			{
				_vel.reset();
			}

			// reset tail and erase tail
			_tailSize = 8;
			_tailRenderSegments = 0;
			if(_tailList == null)
			{
				_tailList = new ArrayList();
			}
			else
			{
				_tailList.clear();
			}
			_tailList.add(_pos);
			// add tails
			for (int i = 0; i < _tailSize; i++)
			{
				_tailList.add(_pos.copy());
				_tailRenderSegments++;
			}
			int randInt = (int) random(_colors.size());
			_color = ((Color4) _colors.get(randInt)).copy();
			_originColor = ((Color4) _colors.get(randInt)).copy();

			// Straight up along +y; speed 3 gives 0.6 units per update.
			_vel.set(0, 1, 0);
			_vel.mul(_speed * 0.2f);
			_startTime = timer.getCurrTime();
		}

		public void update(float currTime) {
			// check size growth (grow in one second)
			float s = MathUtils.clamp(currTime - _startTime, 0.0f, 1.0f);
			_size = _originSize * s;

			// check color fade (fade out during the last seconds of life)
			float colorFadeTime = 5.0f; // seconds
			if(_age > _timeToLive - colorFadeTime)
			{
				// Alpha drops by 1/300 per call, so a fully opaque particle fades out over 300
				// updates, five seconds at 60 calls per second.
				float fadeSpeed = 1.0f / (60.0f * colorFadeTime);
				_color.a -= fadeSpeed;
			}

			// move
			_oldPos = _pos.copy();
			_pos.add(_vel);

			// check dead
			if(_age > _timeToLive)
			{
				_isDead = true;
			}
			{
				float dt = 1.0f / 60.0f;
				_age += dt;
			}
		}

		public boolean isDead() {
			return _isDead;
		}

		/**
		 * Clamps the particle so y never drops below the given floor.
		 */
		public void constraintToFloor(float y) {
			if(_pos.y < y)
			{
				_pos.y = y;
			}
		}
	};

	// Compares particles on z pos
	class ParticleComparator implements Comparator {

		/**
		 * Ascending z; with the camera at z = 400 looking at the origin, farther particles come
		 * first and are drawn back to front for blending.
		 */
		public final int compare(Object a, Object b) {
			return Float.compare(((Particle) a)._pos.z, ((Particle) b)._pos.z);
		}
	}

	/**
	 * Every particle draws as one line from its birth point to its current position.
	 */
	class ParticleSystem {
		int MAX_PARTICLES = 175;
		float particleAddTime;
		float particleCountTime;
		Vector3 _emitter;
		int _particleCount;
		ArrayList _particleList;
		ParticleComparator _comparator;
		int[] _vboID;
		FloatBuffer _positionBuffer;
		FloatBuffer _colorBuffer;

		ParticleSystem(ArrayList pList) {
			// Room for 175 lines of two vertices: 1050 position floats and 1400 colour floats,
			// enough because update trims the list to MAX_PARTICLES.
			_positionBuffer = BufferUtils.createFloatBuffer(MAX_PARTICLES * 3 * 2);
			_colorBuffer = BufferUtils.createFloatBuffer(MAX_PARTICLES * 4 * 2);
			_particleCount = 0;
			_particleList = new ArrayList();
			_comparator = new ParticleComparator();
			particleAddTime = 0.50f;
			particleCountTime = 0.0f;
			_emitter = new Vector3();
		}

		public void init() {
		}

		public void render() {
			renderVA();
		}

		public void renderVA() {
			vgl.enableTexture(false);
			updateBuffers();
			renderBuffers();
		}
		
		
		/**
		 * Draws the same origin-to-position lines as renderVA, one vertex call per end.
		 */
		public void renderImmediateMode() {
			vgl.enableTexture(false);
			vgl.beginShape(1);
			for (int i = 0; i < _particleList.size(); i++)
			{
				Particle particle = (Particle) _particleList.get(i);
				if(particle._pos != null)
				{
					vgl.color4(particle._color.r, particle._color.g, particle._color.b, particle._color.a);
					vgl.vertex(particle._origin.x, particle._origin.y, particle._origin.z);
					vgl.vertex(particle._pos.x, particle._pos.y, particle._pos.z);
				}
			}
			vgl.endShape();
		}

		public void update(float currTime) {
			// The emitter sways ±200 in x at y = -200; noise returns 0..1, so 2n - 1 lies in -1..1
			// and adds up to ±250 more.
			_emitter.set(sin(currTime *0.52f) * 200, -200, 0);
			_emitter.x += 250 * (2 * noise(currTime*0.001f, currTime*0.001f + _emitter.x*0.003f, _emitter.y*0.0001f) - 1);
			// emit particles
			if(currTime - particleCountTime > particleAddTime)
			{
				if(_particleList.size() < MAX_PARTICLES)
				{
					particleCountTime = currTime;
					// calc rand pos
					float halfSize = 50;
					Vector3 randPos = new Vector3(random(-halfSize, halfSize), random(-halfSize, halfSize), random(-halfSize, halfSize));
					Vector3 newPos = Vector3.add(_emitter,randPos);
					// create particle
					int randomCount = (int)random(1,4); 
					for(int i=0; i<randomCount; i++)
					{
						Particle newPart = new Particle(_particleCount, newPos, random(3, 10));
						_particleList.add(newPart);
						_particleCount++;
					}
				}
			}
			// Going from 174 to 177 removes the two newest particles, which were appended at the
			// end.
			while (_particleList.size() > MAX_PARTICLES)
			{
				_particleList.remove(_particleList.size() - 1);
			}
			// update particles
			for (int i = 0; i < _particleList.size(); i++)
			{
				Particle particle = (Particle) _particleList.get(i);
				particle.update(currTime);
				if(particle.isDead())
					_particleList.remove(i--);
			}
			// sort by z
			Collections.sort(_particleList, _comparator);
		}

	
		/**
		 * The draw count, size * 2, must match what updateBuffers just wrote, so both must run in
		 * the same frame on an unchanged list.
		 */
		public void renderBuffers()
		{
			vgl.gl().glEnableClientState(GL.GL_VERTEX_ARRAY);
			vgl.gl().glEnableClientState(GL.GL_COLOR_ARRAY );
			
			vgl.gl().glVertexPointer(3, GL.GL_FLOAT, 0, _positionBuffer);
			vgl.gl().glColorPointer(4, GL.GL_FLOAT, 0, _colorBuffer);
			// renderVA
			vgl.gl().glDrawArrays(GL.GL_LINES, 0, _particleList.size()*2);
			
			// reset client states
			vgl.gl().glDisableClientState(GL.GL_VERTEX_ARRAY);
			vgl.gl().glDisableClientState(GL.GL_COLOR_ARRAY );
		}
		
		/**
		 * Absolute puts leave the buffer position alone, and rewind resets it to zero before GL
		 * reads from the start. Both ends of each line share the particle's colour, including its
		 * fading alpha.
		 */
		public void updateBuffers()
		{
			// update buffers
			_positionBuffer.clear();
			_colorBuffer.clear();
			int i=0;
			int c=0;
			for (int p = 0; p < _particleList.size(); p++)
			{
				Particle particle = (Particle) _particleList.get(p);
				// get values
				Color4 color = particle._color;
				Vector3 pos0 = particle._origin;
				Vector3 pos1 = particle._pos;
				
				// add particle to vbo buffer
				_positionBuffer.put(i++, pos0.x);
				_positionBuffer.put(i++, pos0.y);
				_positionBuffer.put(i++, pos0.z);
				_positionBuffer.put(i++, pos1.x);
				_positionBuffer.put(i++, pos1.y);
				_positionBuffer.put(i++, pos1.z);
				// add color
				_colorBuffer.put(c++, color.r);
				_colorBuffer.put(c++, color.g);
				_colorBuffer.put(c++, color.b);
				_colorBuffer.put(c++, color.a);
				// color 1
				_colorBuffer.put(c++, color.r);
				_colorBuffer.put(c++, color.g);
				_colorBuffer.put(c++, color.b);
				_colorBuffer.put(c++, color.a);
			}
			// rewind data
			_positionBuffer.rewind();
			_colorBuffer.rewind();
		}
		
	}

	// -------------------------------------------------------------------
	// Seed
	// -------------------------------------------------------------------
	class Seed {

		static final boolean renderText = true;

		float _startTime;
		int _texIndex;
		Color4 _color;
		int _textIndex;
		float _bodyRadius;
		float _angle;
		/**
		 * Fraction of velocity kept per update; a single 1.5 push moves a seed 1.5 / (1 - 0.95) =
		 * 30 units in total.
		 */
		float _damp = 0.95f;
		Vector3 _repulseForce;
		Vector3 _center;
		Vector3 _accel;
		Vector3 _vel;
		Vector3 _pos;

		/**
		 * The initial force is stored as _accel and used only by the first update, which then
		 * clears it; _repulseForce keeps its unit direction for later pushes.
		 */
		Seed(Vector3 center, Vector3 initialForce, float bodyRadius) {
			_accel = initialForce.copy();
			_repulseForce = initialForce.copy();
			_repulseForce.normalize();
			_vel = new Vector3();
			_pos = new Vector3(0, 0, 0);
			_pos.add(center);
			// Holds the scene's own center vector, not a copy.
			_center = center;
			_bodyRadius = bodyRadius;
			_color = new Color4(1, 1, 1, 1);

			// set angle for rotation
			Vector3 dir = Vector3.sub(center, _accel);
			// Angle of the direction back toward the center; a push of (1.5, 0) gives angle PI, so
			// render's 180 + degrees(_angle) equals 360 and the label runs along +x, away from the
			// center.
			_angle = atan2(dir.y, dir.x);

			// set color from color pallete
			int count = _colors.size();
			for (int i = 0; i < count + 1; i++)
			{
				if(_angle + PI >= (TWO_PI * ((float) i / count)) && _angle + PI < (TWO_PI * ((float) (i + 1) / count)))
				{
					_color = ((Color4) _colors.get(i % _colors.size())).copy();
				}
			}
			
			int randInt = (int) random(_colors.size());
			_color = ((Color4) _colors.get(randInt)).copy();
			
			
			// Points at this seed's colour object, so later alpha changes in update also appear
			// through currActiveColor.
			currActiveColor = _color;

			// set text index
			_textIndex = scene._stringIndex;

			// set start time
			_startTime = timer.getCurrTime();
		}

		public void render(float currTime) {
			// distance-based scale
			float scaleZ = Vector3.sub(_center, _pos).length() / 200.0f;
			scaleZ = scaleZ * scaleZ * scaleZ;

			// Elastic ease-out from 0 to 1 over 4 seconds, clamped to [0, 2] so overshoot stays
			// bounded.
			float s = MathUtils.clamp(Elastic.easeOut(currTime - _startTime, 0.0f, 1.0f, 4), 0.0f, 2);
			
			// draw text back
			int textLen = 1 + textStrings[_textIndex % textStrings.length].length();
		
			vgl.pushMatrix();
			// Shadow copy of the body, 25% black and shifted 4 units down.
			vgl.translate(Vector3.add(_pos, new Vector3(0, -4, 0)));
			vgl.rotateZ((180 + degrees(_angle)));
			vgl.fill(0.0f, 0.25f);
			vgl.rectTopLeft(_bodyRadius * s * textLen, _bodyRadius * 2 * s);
			vgl.popMatrix();

			// draw body part
			vgl.pushMatrix();
			vgl.translate(_pos);
			vgl.rotateZ((180 + degrees(_angle)));
			vgl.fill(_color.r, _color.g, _color.b, _color.a);
			vgl.rectTopLeft(_bodyRadius * s * textLen, _bodyRadius * 2 * s);

			// draw text
			if(renderText)
			{
				boolean isWhite = false;
				// A pure white body gets black text so the label stays readable.
				if(_color.r == 1 && _color.g == 1 && _color.b == 1)
				{
					isWhite = true;
				}
				float fadeSpeed = 0.025f;
				// The label fades as the square of elapsed time times 0.025; at 20 s fadeTimer is
				// 0.5 and alpha 0.75, and from 40 s on the text is skipped.
				float fadeTimer = MathUtils.clamp((currTime - _startTime) * fadeSpeed, 0.0f, 1.0f);
				float fadeScale = (fadeTimer * fadeTimer);
				if(fadeScale < 1.0f)
				{
					vgl.translate(_bodyRadius, _bodyRadius * 0.5f, 0);
					// wFont is 84.375 at 800x450, and _bodyRadius / wFont is always 1/15 whatever
					// the screen size, so the text scale is about 0.267 * s.
					float wFont = (float) HEIGHT / WIDTH * 15.0f * 10.0f;
					if(_texIndex > 2 || isWhite == true)
						textRender.setColor(0, 0, 0, 1 - fadeScale);
					else
						textRender.setColor(1, 1, 1, 1 - fadeScale);
					textRender.print(textStrings[_textIndex % textStrings.length], 0, 0, 0, (0.2f+_bodyRadius / wFont) * s);
				}
			}
			vgl.popMatrix();
		}

		/**
		 * Velocity gets the acceleration before the position moves, then damping applies; alpha
		 * ramps from 0 to 1 over the first second.
		 */
		public void update(float currTime, float maxRadius) {

			// update position n velocity
			_vel.add(_accel);
			_pos.add(_vel);

			// slow down velocity
			_vel.mul(_damp);

			// clear forces
			_accel.reset();

			// update color
			_color.a = MathUtils.clamp(currTime - _startTime, 0.0f, 1.0f);

		}

		/**
		 * Replaces the velocity instead of adding to it, so a seed overlapping several neighbours
		 * still moves outward by 0.05 units on the next update.
		 */
		public void applyRepulseForce() {
			_vel = _repulseForce.copy();
			_vel.mul(1.0f - _damp);
		}

		public void setColor() {
			// Random RGB in [0, 1) with full opacity.
			_color.r = random(1);
			_color.g = random(1);
			_color.b = random(1);
			_color.a = 1.0f; // seed color
		}
	};

	// -----------------------------------------------------
	//
	// Demo Window
	//
	// -----------------------------------------------------
	public void initDemo() {
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();

		if(isFullScreen)
		{
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			Dimension screenSize = toolkit.getScreenSize();
			// set window size
			WIDTH = screenSize.width;
			HEIGHT = screenSize.height;
			aspectRatio = ((float) WIDTH / HEIGHT);
		}

		// Create a GL renderer with class GLRenderer and add it to a window.
		deepListener = new GLRenderer();
		deepFrame = new Frame("GilVicente");
		deepCaps = new GLCapabilities();
		deepCaps.setHardwareAccelerated(true);
		deepCaps.setDoubleBuffered(true);

		// Multisampling is requested only when NUM_SAMPLES is positive.
		if(NUM_SAMPLES > 0)
		{
			deepCaps.setSampleBuffers(true);
			deepCaps.setNumSamples(NUM_SAMPLES);
		}
		else
		{
			deepCaps.setSampleBuffers(false);
		}

		deepCanvas = new GLCanvas(deepCaps);
		deepCanvas.addGLEventListener(deepListener);
		deepCanvas.addKeyListener(deepListener);
		deepFrame.add(deepCanvas);
		deepFrame.setSize(WIDTH, HEIGHT);
		deepFrame.setResizable(false);

		// Use mode to keep window on top at all times.
		if(isFullScreen)
		{
			deepFrame.setAlwaysOnTop(true);
		}
		deepFrame.setUndecorated(true);

		ge.getDefaultScreenDevice();

		// center window on screen
		Point centerPoint = ge.getCenterPoint();
		// For a 1920x1080 screen whose center point is (960, 540), the frame lands at (0, 0).
		deepFrame.setLocation(centerPoint.x - (WIDTH / 2), centerPoint.y - (HEIGHT / 2));

		// hide mouse cursor
		if(isFullScreen)
		{
			// Transparent 16 x 16 pixel cursor image.
			int[] pixels = new int[16 * 16];
			// Create a new blank cursor.
			Image cursorImage = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(16, 16, pixels, 0, 16));
			Cursor cursor = Toolkit.getDefaultToolkit().createCustomCursor(cursorImage, new Point(0, 0), "invisibleCursor");
			deepCanvas.setCursor(cursor);
		}

		deepFrame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Releases the scene and GL wrapper before the JVM exits.
				stopDemo();
				System.exit(0);
			}
		});

		deepFrame.show();
		// Focus lets the canvas key listener receive Escape.
		deepCanvas.requestFocus();

		// add FPSAnimator;
		deepAnimator = new FPSAnimator(deepCanvas, 60, true);
		deepAnimator.setRunAsFastAsPossible(true);

		deepAnimator.start();
	}

	/**
	 * The listener is removed first, so no display call can use vgl after it is released and set
	 * to null.
	 */
	public void stopDemo() {
		deepCanvas.removeGLEventListener(deepListener);
		scene.Release();
		vgl.release();
		vgl = null;
		deepAnimator.stop();
		deepFrame.setVisible(false);
		deepFrame.dispose();
		deepFrame = null;
	}

	/**
	 * Set by initDemo and torn down by stopDemo.
	 */
	Frame deepFrame;
	GLCapabilities deepCaps;
	GLCanvas deepCanvas;
	GLRenderer deepListener;
	FPSAnimator deepAnimator;

	/**
	 * JOGL calls init once the context exists and display for each frame; it also routes key
	 * events from the canvas.
	 */
	class GLRenderer implements GLEventListener, KeyListener {
		GL _gl;

		/**
		 * VGL and every scene resource are created here because GL calls need the live context;
		 * blending is enabled after initApp.
		 */
		public void init(GLAutoDrawable dGLA) {
			// define clear color
			_gl = dGLA.getGL();
			_gl.glClearColor(0f, 0f, 0f, 1f);
			// setup gl
			vgl = new VGL(dGLA.getGL(), new GLU(), WIDTH, HEIGHT);
			// set gl sync
			vgl.setVSync(true);
			// init app
			println("Init app (alloc everything)");
			initApp();
			_gl.glEnable(GL.GL_BLEND);
			vgl.setAlphaBlend();
			_gl.glHint(GL.GL_PERSPECTIVE_CORRECTION_HINT, GL.GL_NICEST);
			println("init finished");
		}

		/**
		 * Called by the drawable to render a frame.
		 * 
		 * @param dGLA
		 *            The GLAutodrawable object.
		 */
		public void display(GLAutoDrawable dGLA) {
			// Hands VGL the GL object of this call before drawing.
			vgl.setGL(dGLA.getGL());

			drawP5();
		}

		/**
		 * Called by the drawable after the component has been resized.
		 * 
		 * @param dGLA
		 *            The GLAutodrawable object.
		 * @param x
		 *            The X Coordinate of the viewport rectangle.
		 * @param y
		 *            The Y coordinate of the viewport rectange.
		 * @param width
		 *            The new width of the window.
		 * @param height
		 *            The new height of the window.
		 */
		public void reshape(GLAutoDrawable dGLA, int x, int y, int width, int height) {
			// The viewport and sizes are left unchanged; the frame is not resizable.
			vgl.setGL(dGLA.getGL());
			println("reshape()");

		}

		/**
		 * Called by the drawable when the display mode or the display device
		 * associated with the GLAutoDrawable has changed.
		 * 
		 * @param dGLA
		 *            The GLAutodrawable object.
		 * @param modeChanged
		 *            Whether the display mode changed.
		 * @param deviceChanged
		 *            Whether the display device changed.
		 */
		public void displayChanged(GLAutoDrawable dGLA, boolean modeChanged, boolean deviceChanged) {
			vgl.setGL(dGLA.getGL());
			println("displayChanged()");
		}

		/**
		 * Escape exits at once without calling stopDemo.
		 */
		public void keyPressed(KeyEvent keyEvent) {
			// quit on escape
			if(keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE)
				System.exit(0);
		}

		public void keyReleased(KeyEvent keyEvent) {
			// handle a key released
		}

		public void keyTyped(KeyEvent keyEvent) {
			// handle a key typed (that means, pressed and released)
		}
	}

	public static void main(String[] args) {
		// PApplet.main creates the applet by class name and calls setup, which opens the demo
		// frame in the default mode.
		PApplet.main(new String[] { "--bgcolor=#F0F0F0", "iD05_SunflowerSeeds" });
	}

}
