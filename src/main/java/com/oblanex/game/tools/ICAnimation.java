package com.oblanex.game.tools;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Sprite sheet read from a stream: sprite rectangles, frames built from sprites, timed animations
 * of frames, then the image itself.
 */
public class ICAnimation
{
	public static final int			FLIP_NONE							= 0;
	public static final int			FLIP_HORIZONTAL						= 2;
	public static final int			FLIP_VERTICAL						= 4;
	private static final int		NUMBER_OF_FIELDS_PER_ANIMATION		= 5;
	private static final int		NUMBER_OF_FIELDS_PER_FRAME			= 4;
	private int						numSprites;
	private int						numFrames;
	private int						numAnimations;
	private int						numPalettes;
	private Image					imageAnimation;
	public int						minX;																	// minimo x de get frame width
	public int						minY;																	// minimo y de get frame height
	public int						maxX;
	public int						maxY;
	private short[]					sprites;
	private short[][]				frames;
	private short[][]				animations;
	private short[]					framesWidth;
	private short[]					framesHeight;
	public static final int			TYPE_SPRITE							= 0;
	public static final int			TYPE_FRAME							= 1;

	// Inicializa una animacion con la paleta indicada (con la paleta 0 se usa la de fabrica incluida en el dibujo)
	public ICAnimation(DataInputStream dis, int paletteToLoad)
	{
		try
		{
			// The order matches the stream layout, and loadImage consumes everything left.
			loadData(dis);
			int[] palette = loadPalettes(dis, paletteToLoad);

			if (paletteToLoad == 0)
			{
				loadImage(dis, null);
			}
			else
			{
				loadImage(dis, palette);
			}

			initSizes();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Inicializa un animacion sin paletas (paletas de fabrica incluidas en el dibujo)
	public ICAnimation(DataInputStream dis)
	{
		try
		{
			loadData(dis);
			loadImage(dis, null);

			initSizes();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Carga la informacion necesaria para el animator
	 * 
	 * @param dis
	 *            Stream de datos
	 * @throws Exception
	 */
	private void loadData(final DataInputStream dis) throws Exception
	{
		// Lee header //
		final byte[] format = new byte[6];
		// The 6-byte header is read and ignored.
		dis.read(format, 0, 6);

		// Sprites //
		numSprites = dis.readUnsignedByte();
		// Four shorts per sprite: x, y, width, height. Sprite 3 occupies slots 12 to 15.
		sprites = new short[numSprites << 2];

		for (int i = 0; i < numSprites; i++)
		{
			final short x = dis.readShort();
			final short y = dis.readShort();
			// Sizes are unsigned bytes (0-255), which is why readers mask with 0xFF.
			final short width = (short)dis.readUnsignedByte();
			final short height = (short)dis.readUnsignedByte();
			sprites[(i << 2) + 0] = x;
			sprites[(i << 2) + 1] = y;
			sprites[(i << 2) + 2] = width;
			sprites[(i << 2) + 3] = height;
		}

		// Frames //
		numFrames = dis.readUnsignedByte();
		frames = new short[numFrames][];

		for (int i = 0; i < numFrames; i++)
		{
			final int numSpritesFrame = dis.readUnsignedByte();
			// Four shorts per piece: sprite index, x offset, y offset, flags.
			frames[i] = new short[numSpritesFrame * NUMBER_OF_FIELDS_PER_FRAME];

			for (int j = 0; j < numSpritesFrame; j++)
			{
				final short index = (short)dis.readUnsignedByte();
				final short x = dis.readShort();
				final short y = dis.readShort();
				final short flags = dis.readShort();
				final int currentOffset = j << 2;
				frames[i][currentOffset + 0] = index;
				frames[i][currentOffset + 1] = x;
				frames[i][currentOffset + 2] = y;
				frames[i][currentOffset + 3] = flags;
			}
		}

		// Animaciones //
		numAnimations = dis.readUnsignedByte();
		animations = new short[numAnimations][];

		for (int i = 0; i < numAnimations; i++)
		{
			short lengthAnimation = 0;
			final int numFramesAnimation = dis.readUnsignedByte();
			// Slot 0 holds the total length, then five shorts per frame: frame index, time, ofx,
			// ofy, flags. Three frames take 16 slots.
			animations[i] = new short[numFramesAnimation * NUMBER_OF_FIELDS_PER_ANIMATION + 1];

			for (int j = 0; j < numFramesAnimation; j++)
			{
				final short index = (short)dis.readUnsignedByte();
				final short time = dis.readShort();
				final short ofx = dis.readShort();
				final short ofy = dis.readShort();
				final short flags = dis.readShort();
				final int currentOffset = 1 + j * NUMBER_OF_FIELDS_PER_ANIMATION;
				animations[i][currentOffset + 0] = index;
				animations[i][currentOffset + 1] = time;
				animations[i][currentOffset + 2] = ofx;
				animations[i][currentOffset + 3] = ofy;
				animations[i][currentOffset + 4] = flags;
				// The total is kept in a short, so sums above 32767 wrap.
				lengthAnimation += time;
			}

			animations[i][0] = lengthAnimation;
		}
	}

	/**
	 * Carga la imagen del visualizador
	 * 
	 * @param dis
	 *            Stream de datos
	 * @param palette
	 *            Paleta de colores ha utilizar, si es null se utiliza la paleta de fabrica
	 * @throws Exception
	 */
	private void loadImage(DataInputStream dis, final int[] palette) throws Exception
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[128];

		// Reads to end of stream, so the image must be the last block.
		for (int readed = dis.read(buffer); readed != -1; readed = dis.read(buffer))
		{
			baos.write(buffer, 0, readed);
		}

		buffer = baos.toByteArray();

		if (palette != null)
		{
			// The palette is patched into the PNG bytes before decoding.
			ICFunctions.changePNGPalette(buffer, palette);
		}

		imageAnimation = Image.createImage(buffer, 0, buffer.length);

		baos.close();
		// Closes the caller's stream, which cannot be used afterwards.
		dis.close();
		baos = null;
		dis = null;
	}

	/**
	 * Carga la paleta a utilizar
	 * 
	 * @param dis
	 *            Stream de datos
	 * @param paletteToLoad
	 *            Id de paleta a cargar
	 * @throws Exception
	 */
	private int[] loadPalettes(final DataInputStream dis, final int paletteToLoad) throws Exception
	{
		numPalettes = dis.readUnsignedByte();
		final int numColors = dis.readInt();
		final int[] palette = new int[numColors];

		for (int i = 0; i < numPalettes; i++)
		{
			for (int j = 0; j < numColors; j++)
			{
				if (i == paletteToLoad)
				{
					// Because & binds tighter than |, slot j keeps the index in its top byte and
					// the RGB below it: j=2 with 0xFF8000 gives 0x02FF8000.
					palette[j] = (j << 24) | dis.readInt() & 0xFFFFFF;
				}
				else
				{
					// Palettes that were not requested are still read, to move the stream past
					// them.
					dis.readInt();
				}
			}
		}
		return palette;
	}

	/**
	 * Caches the unflipped size of each frame for getFrameWidth(int) and getFrameHeight(int). This
	 * leaves minX/maxX/minY/maxY holding the last frame's bounds.
	 */
	private void initSizes()
	{
		framesWidth = new short[numFrames];
		framesHeight = new short[numFrames];

		for (int i = 0; i < numFrames; i++)
		{
			framesWidth[i] = (short)getFrameWidth(i, FLIP_NONE);
			framesHeight[i] = (short)getFrameHeight(i, FLIP_NONE);
		}
	}

	/**
	 * Pinta una animacion completa
	 * 
	 * @param g
	 *            Graphics donde dibujar
	 * @param animation
	 *            Id de la animacion a pintar
	 * @param timeAnimation
	 *            Tiempo de la animacion
	 * @param x
	 *            Pos X de destino
	 * @param y
	 *            Pos Y de destino
	 * @param cyclical
	 *            Indica si la animacion ha de ser infinita
	 * @param globalTransformation
	 *            Transformacion de la imagen
	 */
	public void drawAnimation(Graphics g, int animation, long timeAnimation, int x, int y, boolean cyclical, int globalTransformation)
	{
		try
		{
			// Negative times play the animation forwards.
			int numFrame = getFramePos(animation, Math.abs(timeAnimation), cyclical);
			drawFrame(g, numFrame, x, y, globalTransformation);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// pinta un sprite de una animacion que se cambia dependiendo el tiempo, con un y limite de pintado
	public void drawAnimation(Graphics g, int animation, long timeAnimation, int x, int y, int minY, boolean cyclical, int globalTransformation)
	{
		try
		{
			int numFrame = getFramePos(animation, Math.abs(timeAnimation), cyclical);
			drawFrame(g, numFrame, x, y, minY, globalTransformation);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Pinta un frame concreto
	 * 
	 * @param g
	 *            Graphics donde pintar
	 * @param numFrame
	 *            Id del frame a pintar
	 * @param x
	 *            pos x destino
	 * @param y
	 *            pos y destino
	 * @param globalTransformation
	 *            Indica la transformacion de la imagen (flip, mirror o ninguno)
	 */
	public void drawFrame(Graphics g, int numFrame, int x, int y, int globalTransformation)
	{
		final short[] spritesFrame = frames[numFrame];
		final int cachedTransformation = globalTransformation;

		for (int i = 0; i < spritesFrame.length / NUMBER_OF_FIELDS_PER_FRAME; i++)
		{
			final int currentOffset = i << 2;
			int numSprite = spritesFrame[currentOffset + 0];
			int spriteX = spritesFrame[currentOffset + 1];
			int spriteY = spritesFrame[currentOffset + 2];
			final int flags = spritesFrame[currentOffset + 3];

			// Flag 1 toggles the horizontal flip for this piece only. Vertical and 180 stay
			// unchanged, and the caller's value is restored after each piece.
			if (flags == 1)
			{
				if (globalTransformation == FLIP_HORIZONTAL)
				{
					globalTransformation = FLIP_NONE;
				}
				else if (globalTransformation == FLIP_NONE)
				{
					globalTransformation = FLIP_HORIZONTAL;
				}
			}

			drawSprite(g, numSprite, x + spriteX, y + spriteY, globalTransformation);
			globalTransformation = cachedTransformation;
		}
	}

	// pinta un frame concreto con un y limite de pintado (util para pintar cortes por una pared)
	//
	public void drawFrame(Graphics g, int numFrame, int x, int y, int minY, int globalTransformation)
	{
		final short[] spritesFrame = frames[numFrame];
		final int cachedTransformation = globalTransformation;

		for (int i = 0; i < spritesFrame.length / NUMBER_OF_FIELDS_PER_FRAME; i++)
		{
			final int currentOffset = i << 2;
			int numSprite = spritesFrame[currentOffset + 0];
			int spriteX = spritesFrame[currentOffset + 1];
			int spriteY = spritesFrame[currentOffset + 2];
			final int flags = spritesFrame[currentOffset + 3];

			if (flags == 1)
			{
				if (globalTransformation == FLIP_HORIZONTAL)
				{
					globalTransformation = FLIP_NONE;
				}
				else if (globalTransformation == FLIP_NONE)
				{
					globalTransformation = FLIP_HORIZONTAL;
				}
			}

			drawSprite(g, numSprite, x + spriteX, y + spriteY, minY, globalTransformation);
			globalTransformation = cachedTransformation;
		}
	}

	/**
	 * Pinta un sprite especifico pintando solo la imagen visible con un clip rect
	 * 
	 * @param g
	 *            Graphics donde dibujar
	 * @param numSprite
	 *            Id del sprite a pintar
	 * @param x
	 *            Pos x destino
	 * @param y
	 *            Pos y destino
	 * @param globalTransformation
	 *            Transformacio de la imagen (flip, mirror o ninguno)
	 */
	public void drawSpriteClipRect(Graphics g, int numSprite, int x, int y, int globalTransformation)
	{
		// Draws the same way as the five-argument drawSprite.
		final int spriteX = sprites[(numSprite << 2) + 0];
		final int spriteY = sprites[(numSprite << 2) + 1];
		final int width = sprites[(numSprite << 2) + 2] & 0xFF;
		final int height = sprites[(numSprite << 2) + 3] & 0xFF;

		g.setClip(x, y, width, height);

		// Pintado normal //
		if (globalTransformation == FLIP_NONE)
		{
			g.drawImage(imageAnimation, x - spriteX, y - spriteY, Graphics.TOP | Graphics.LEFT);
		}
		// Pintado con flip horizontal //
		else if (globalTransformation == FLIP_HORIZONTAL)
		{
			g.drawRegion(imageAnimation, spriteX, spriteY, width, height, Sprite.TRANS_MIRROR, x, y, 0);
		}
		// Pintado con flip vertical //
		else if (globalTransformation == FLIP_VERTICAL)
		{
			g.drawRegion(imageAnimation, spriteX, spriteY, width, height, Sprite.TRANS_MIRROR_ROT180, x, y, 0);
		}
		// Pintado con rotacion de 180 grados //
		else
		{
			g.drawRegion(imageAnimation, spriteX, spriteY, width, height, Sprite.TRANS_ROT180, x, y, 0);
		}
	}

	/**
	 * Pinta un sprite especifico
	 * 
	 * @param g
	 *            Graphics donde dibujar
	 * @param numSprite
	 *            Id del sprite a pintar
	 * @param x
	 *            Pos x destino
	 * @param y
	 *            Pos y destino
	 * @param globalTransformation
	 *            Transformacio de la imagen (flip, mirror o ninguno)
	 */
	public void drawSprite(Graphics g, final int numSprite, final int x, final int y, final int globalTransformation)
	{
		final int spriteX = sprites[(numSprite << 2) + 0];
		final int spriteY = sprites[(numSprite << 2) + 1];
		final int width = sprites[(numSprite << 2) + 2] & 0xFF;
		final int height = sprites[(numSprite << 2) + 3] & 0xFF;

		// Replaces the caller's clip and does not restore it.
		g.setClip(x, y, width, height);

		// Pintado normal //
		if (globalTransformation == FLIP_NONE)
		{
			// Draws the whole sheet shifted so the sprite lands at x,y. The clip hides the rest.
			g.drawImage(imageAnimation, x - spriteX, y - spriteY, Graphics.TOP | Graphics.LEFT);
		}
		// Pintado con flip horizontal //
		else if (globalTransformation == FLIP_HORIZONTAL)
		{
			g.drawRegion(imageAnimation, spriteX, spriteY, width, height, Sprite.TRANS_MIRROR, x, y, 0);
		}
		// Pintado con flip vertical //
		else if (globalTransformation == FLIP_VERTICAL)
		{
			g.drawRegion(imageAnimation, spriteX, spriteY, width, height, Sprite.TRANS_MIRROR_ROT180, x, y, 0);
		}
		// Pintado con rotacion de 180 grados //
		else
		{
			g.drawRegion(imageAnimation, spriteX, spriteY, width, height, Sprite.TRANS_ROT180, x, y, 0);
		}
	}

	/**
	 * Pinta un sprite especifico con un corte de imagen maximo
	 * 
	 * @param g
	 *            Graphics donde dibujar
	 * @param numSprite
	 *            Id del sprite a dibujar
	 * @param x
	 *            Pos x destino
	 * @param y
	 *            Pos y destino
	 * @param cutY
	 *            Corte de imagen en y
	 * @param globalTransformation
	 *            Transformacio de la imagen (flip, mirror o ninguno)
	 */
	public void drawSprite(Graphics g, final int numSprite, final int x, final int y, final int cutY, final int globalTransformation)
	{
		final int spriteX = sprites[(numSprite << 2) + 0];
		final int spriteY = sprites[(numSprite << 2) + 1];
		final int width = sprites[(numSprite << 2) + 2] & 0xFF;
		final int height = sprites[(numSprite << 2) + 3] & 0xFF;

		int hClip = height;

		// Rows above cutY are hidden. With y=10, height=20 and cutY=25 the clip starts at 25 with
		// height 5. A sprite wholly above cutY draws nothing.
		if (y < cutY)
		{
			hClip -= cutY - y;

			if (hClip <= 0)
				return;

			g.setClip(x, cutY, width, hClip);
		}
		else
		{
			g.setClip(x, y, width, height);
		}

		// Pintado normal //
		if (globalTransformation == FLIP_NONE)
		{
			g.drawImage(imageAnimation, x - spriteX, y - spriteY, Graphics.TOP | Graphics.LEFT);
		}
		// Pintado con flip horizontal //
		else if (globalTransformation == FLIP_HORIZONTAL)
		{
			g.drawRegion(imageAnimation, spriteX, spriteY, width, height, Sprite.TRANS_MIRROR, x, y, 0);
		}
		// Pintado con flip vertical //
		else if (globalTransformation == FLIP_VERTICAL)
		{
			g.drawRegion(imageAnimation, spriteX, spriteY, width, height, Sprite.TRANS_MIRROR_ROT180, x, y, 0);
		}
		// Pintado con rotacion de 180 grados //
		else
		{
			g.drawRegion(imageAnimation, spriteX, spriteY, width, height, Sprite.TRANS_ROT180, x, y, 0);
		}
	}

	/**
	 * Obtiene la longitud de una animacion
	 * 
	 * @param animation
	 *            Id de la animacion
	 * @return Tiempo de la animacion
	 */
	public int getAnimTime(int animation)
	{
		return animations[animation][0];
	}

	/**
	 * Obtiene el frame de una animacion en un tiempo determinado
	 * 
	 * @param animation
	 *            Id de la animacion
	 * @param time
	 *            Tiempo de la animacion
	 * @param cyclical
	 *            true si queremos que se repita la animacion infinitamente
	 * @return Obtiene el id del frame en el tiempo dado
	 */
	public int getFramePos(int animation, long time, boolean cyclical)
	{
		long timeActual = 0;

		if (cyclical)
		{
			// A zero total length throws ArithmeticException here. drawAnimation catches it.
			time %= animations[animation][0];
		}

		int posFrame = 0;
		final int maxFrames = (animations[animation].length - 1) / NUMBER_OF_FIELDS_PER_ANIMATION;

		// Advances until the running time passes the requested time. For frame times 100,100,100 a
		// time of 150 stops with posFrame=2 and returns the second frame. Non-cyclic times past
		// the end hold the last frame.
		while ((timeActual <= time) && (posFrame < maxFrames))
		{
			timeActual += animations[animation][1 + posFrame * NUMBER_OF_FIELDS_PER_ANIMATION + 1];
			posFrame++;
		}

		// Needs at least one frame, or the index goes negative.
		return animations[animation][1 + (posFrame - 1) * NUMBER_OF_FIELDS_PER_ANIMATION];
	}

	public int getFrameWidth(final int animation, final long time)
	{
		return getFrameWidth(getFramePos(animation, time, true));
	}

	public int getFrameHeight(final int animation, final long time)
	{
		return getFrameHeight(getFramePos(animation, time, true));
	}

	public int getFrameWidth(int numFrame)
	{
		return framesWidth[numFrame];
	}

	

	/**
	 * Horizontal flip mirrors the pieces around x=0. Also overwrites the public minX/maxX.
	 */
	public int getFrameWidth(int numFrame, int globalT)
	{
		final short[] spritesFrame = frames[numFrame];

		minX = Integer.MAX_VALUE;
		maxX = Integer.MIN_VALUE;

		for (int i = 0; i < spritesFrame.length / NUMBER_OF_FIELDS_PER_FRAME; i++)
		{
			final int currentOffset = i << 2;
			final int numSprite = spritesFrame[currentOffset + 0];
			final int spriteX = spritesFrame[currentOffset + 1];
			final int width = sprites[(numSprite << 2) + 2] & 0xFF;

			if (globalT == FLIP_HORIZONTAL)
			{
				minX = Math.min(minX, -spriteX - width);
				maxX = Math.max(maxX, -spriteX);
			}
			else
			{
				minX = Math.min(minX, spriteX);
				maxX = Math.max(maxX, spriteX + width);
			}
		}

		return Math.abs(maxX - minX);
	}

	public int getFrameHeight(int numFrame)
	{
		return framesHeight[numFrame];
	}

	

	/**
	 * globalT is not used, because height does not change with a horizontal flip.
	 */
	public int getFrameHeight(int numFrame, int globalT)
	{
		final short[] spritesFrame = frames[numFrame];

		minY = Integer.MAX_VALUE;
		maxY = Integer.MIN_VALUE;

		for (int i = 0; i < spritesFrame.length / NUMBER_OF_FIELDS_PER_FRAME; i++)
		{
			final int currentOffset = i << 2;
			final int numSprite = spritesFrame[currentOffset + 0];
			final int spriteY = spritesFrame[currentOffset + 2];
			final int height = sprites[(numSprite << 2) + 3] & 0xFF;
			minY = Math.min(minY, spriteY);
			maxY = Math.max(maxY, spriteY + height);
		}

		return Math.abs(maxY - minY);
	}

	public int getSpriteWidth(int numSprite)
	{
		return sprites[(numSprite << 2) + 2];
	}

	public int getSpriteHeight(int numSprite)
	{
		return sprites[(numSprite << 2) + 3];
	}

	public void fillWidth(Graphics g, int type, int id, int width, int y, int flag)
	{
		fillWidthOffset(g, type, id, width, 0, y, flag);
	}

	/**
	 * Tiles a sprite or frame across the width, starting one tile to the left so the scroll offset
	 * never leaves a gap. Width 240 with 32-pixel tiles draws 10 copies from x=-32+offset%32. A
	 * zero tile width throws.
	 */
	public void fillWidthOffset(Graphics g, int type, int id, int width, int offset, int y, int flag)
	{
		int id_w = 0;
		int n_obj = 0;

		switch (type)
		{
		case TYPE_SPRITE:
			id_w = getSpriteWidth(id);
			n_obj = width / id_w + 3;
			for (int i = 0; i < n_obj; i++)
				drawSprite(g, id, (i - 1) * id_w + offset % id_w, y, flag);
			break;
		case TYPE_FRAME:
			// Uses the cached unflipped frame width whatever the flag is.
			id_w = getFrameWidth(id);
			n_obj = width / id_w + 3;
			for (int i = 0; i < n_obj; i++)
				drawFrame(g, id, (i - 1) * id_w + offset % id_w, y, flag);
			break;
		default:

		}
	}

	public int getNumSprites()
	{
		return numSprites;
	}

	public int getNumFrames()
	{
		return numFrames;
	}

	public int getNumAnimations()
	{
		return numAnimations;
	}
}
