package vitamin.fx;

import javax.media.opengl.GL;

/** Stand-in for vitamin's effect: the life cycle of a scene. */
public abstract class Effect {

	public abstract boolean Init(GL gl);

	public abstract void Render(float currTime);

	public abstract void Update(float currTime);

	public abstract void Release();
}
