import javax.microedition.lcdui.Graphics;

public class Animation
{
	public boolean finished; /* playback reached its end */
	public boolean loop; /* restart from the first frame when the end is reached */
	public short duration; /* frame count for current animation */
	public int counter; /* current frame playback index */
	public int frameIndex; /* last frame id dispatched by setFrame */
	public int posX; /* world x position of the instance */
	public int posY; /* world y position of the instance */
	public int sequence; /* animation id without the high flag bits */
	public int extraX;
	public int extraY;
	public SpriteSet sprite; /* sprite asset owned by this animation slot */
	public int frameCount; /* total animation count in the loaded sprite */
	public boolean mirrorX;
	public boolean mirrorY;
	public int slot = 0;

	public Animation(SpriteSet spriteSet)
	{
		this.sprite = spriteSet;
		this.frameCount = spriteSet.getAnimationCount();
	}

	public final void playLooping(int animationId, int x, int y)
	{
		setFrame(animationId, true);
		loop = true;
		posX = x;
		posY = y;
	}

	public final void playAt(int animationId, int x, int y, boolean loop)
	{
		setFrame(animationId, true);
		this.loop = loop;
		posX = x;
		posY = y;
	}

	/**
	 * Unless forced, the same id is ignored so playback is not restarted; frameIndex keeps the
	 * full id, but the frame count uses only the low 16 bits.
	 */
	public final void setFrame(int animationId, boolean force)
	{
		if (!force && this.frameIndex == animationId)
		{
			return;
		}
		this.frameIndex = animationId;
		animationId &= 0xffff;
		this.duration = this.sprite.getFrameCount(animationId);
		this.counter = 0;
		this.finished = false;
		this.sequence = animationId;
	}

	/**
	 * Returns null for a slot that create has not filled.
	 */
	public static final Animation play(int id, int animationId, int x, int y)
	{
		Animation animation = animations[id];
		if (animation == null)
			return null;

		animation.playLooping(animationId, x, y);
		animation.slot = id;
		return animation;
	}

	public static Animation[] animations = new Animation[16];

	/**
	 * Loads the sprite set for this slot once; later calls are ignored until destroy.
	 */
	public static final void create(int id)
	{
		if (animations[id] != null)
			return;

		SpriteSet.load(id);
		animations[id] = new Animation(SpriteSet.get(id));
	}

	public static final void destroy(int id)
	{
		if (animations[id] == null)
			return;

		SpriteSet.release(id);
		animations[id] = null;
	}

	/**
	 * At the end a looping animation wraps to 0 and any other stays on its last frame, for example
	 * duration 4 goes 3, 4, back to 3. finished stays true until setFrame.
	 */
	public final void advance()
	{
		this.counter++;
		if (this.counter >= this.duration)
		{
			if (this.loop)
			{
				this.counter = 0;
			}
			else
			{
				this.counter--;
			}
			this.finished = true;
		}
	}

	public final boolean isFinished()
	{
		return this.finished;
	}

	public final void tick()
	{
		advance();
	}

	public final void paint(Graphics g)
	{
		this.sprite.draw(g, this.posX, this.posY, this.frameIndex, this.mirrorX, this.mirrorY, this.counter, this.extraX, this.extraY);
		// Drawing parts leaves the clip on the last part, so the full screen clip is restored.
		g.setClip(0, 0, 240, 320);
	}
}
