package crayolon.portamod;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

import de.quippy.javamod.multimedia.mod.loader.Module;
import de.quippy.javamod.multimedia.mod.loader.ModuleFactory;
import de.quippy.javamod.multimedia.mod.loader.tracker.XMMod;
import de.quippy.javamod.multimedia.mod.mixer.BasicModMixer;
import de.quippy.javamod.system.Helpers;

import processing.core.PApplet;

/**
 * Stand-in for PortaMod: plays a tracker module from the sketch's data folder, which JavaMod decodes
 * and mixes on a thread of its own, to a Java Sound line. Where Java Sound offers no line (no sound
 * card), the samples are taken at the sample rate instead, so the song keeps its real length.
 */
public class PortaMod {

	static final int SAMPLE_RATE = 44100;
	static final int FRAMES = 2048;

	public boolean looping;
	public boolean playing;

	PApplet parent;
	Module module;
	float gain;

	public PortaMod(PApplet parent) {
		this.parent = parent;
	}

	/** Loads the module; volume is a gain in decibels. */
	public void doModLoad(String file, boolean loop, float volume) {
		looping = loop;
		gain = (float) Math.pow(10, volume / 20);
		try
		{
			// XMMod registers itself with the factory when its class is first used.
			new XMMod();
			module = ModuleFactory.getInstance(new File(parent.dataPath(file)));
		}
		catch (IOException e)
		{
			throw new RuntimeException("cannot load " + file, e);
		}
	}

	public void play() {
		playing = true;
		Thread player = new Thread(this::mix, "PortaMod");
		player.setDaemon(true);
		player.start();
	}

	void mix() {
		AudioFormat format = new AudioFormat(SAMPLE_RATE, 16, 2, true, false);
		SourceDataLine line;
		try
		{
			line = AudioSystem.getSourceDataLine(format);
			line.open(format);
			line.start();
		}
		catch (LineUnavailableException | IllegalArgumentException e)
		{
			line = null;
		}
		int[] left = new int[FRAMES];
		int[] right = new int[FRAMES];
		byte[] out = new byte[FRAMES * 4];
		BasicModMixer mixer = null;
		long started = System.currentTimeMillis();
		long written = 0;
		try
		{
			while (true)
			{
				if(mixer == null)
				{
					mixer = module.getModMixer(SAMPLE_RATE, 1, Helpers.PLAYER_LOOP_IGNORE);
					mixer.initializeMixer();
				}
				int count = mixer.mixIntoBuffer(left, right, FRAMES);
				if(count <= 0)
				{
					// the song is over: start it again, or stop
					mixer = null;
					if(looping)
						continue;
					break;
				}
				for (int i = 0; i < count; i++)
				{
					// the mixer gives 24-bit samples; the line takes 16-bit little-endian ones
					int l = clip(left[i] * gain) >> 8;
					int r = clip(right[i] * gain) >> 8;
					out[i * 4] = (byte) l;
					out[i * 4 + 1] = (byte) (l >> 8);
					out[i * 4 + 2] = (byte) r;
					out[i * 4 + 3] = (byte) (r >> 8);
				}
				written += count;
				if(line != null)
					line.write(out, 0, count * 4);
				else
					Thread.sleep(Math.max(0, written * 1000 / SAMPLE_RATE - (System.currentTimeMillis() - started)));
			}
			if(line != null)
				line.drain();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		finally
		{
			if(line != null)
				line.close();
			playing = false;
		}
	}

	static int clip(float sample) {
		return (int) Math.max(-8388608, Math.min(8388607, sample));
	}
}
