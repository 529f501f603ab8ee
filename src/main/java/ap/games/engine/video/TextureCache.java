package ap.games.engine.video;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import ap.games.engine.EngineComponent;
import ap.games.engine.Message;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

// **************************************************************
//
// The purpose of TextureCache is to maintain all active textures
//
// **************************************************************
public class TextureCache extends EngineComponent
{
	// application resources
	public final Resources resources;
	
	// the graphicsMode (1 = canvas, 2 = OpenGL)
	public final int graphicsMode;
	
	// interface
	private GL10 mGL = null;
	
	private List<BitmapHolder> _list = new ArrayList<BitmapHolder>();
	
	public TextureCache(Resources res)
	{
		this.resources = res;
		this.graphicsMode = 1;
		this.mGL = null;
	}
	
	public TextureCache(Resources res, GL10 gl)
	{
		this.resources = res;
		this.graphicsMode = 2;
		this.mGL = gl;
	}
	
	// -----------------------------------------------------
	// contains(int resourceid)
	//
	//	param (i) resourceid - the resource ID of the texture
	//
	//	returns true if the resource ID is in the list
	// -----------------------------------------------------
	public boolean contains(int resourceid)
	{
		int count = _list.size();
		boolean found = false;
		
		// This is a linear scan, so lookups cost O(n) in the number of cached textures.
		for(int i=0; i<count; i++)
		{
			if(_list.get(i).resourceid == resourceid)
			{
				found = true;
				break;
			}
		}
		
		return found;
	}
	
	// ****************************************************
	// The dispose() method removes all strong references
	// ****************************************************
	@Override
	public void dispose()
	{
		super.dispose();
		
		mGL = null;
		if(_list != null)
		{
			for(int i=0; i<_list.size(); i++)
			{
				_list.get(i).dispose();
			}
			
			_list.clear();
			// After dispose, size(), get(), contains() and handleUpdate() throw on the null list.
			// clear(), remove() and put() check for null.
			_list = null;
		}
	}
	
	// ***************************************************
	// The deallocResources() method releases all cached
	// bitmaps.
	// ***************************************************
	public void deallocResources()
	{
		clear();
	}
	
	// ***************************************************************************
	// The clear() method will clear out all the resources form the collection.
	// ***************************************************************************
	public void clear()
	{
		if(_list != null)
		{
			int count = _list.size();
			for(int i=0; i<count; i++)
			{
				_list.get(i).dispose();
			}
			
			_list.clear();
		}
	}
	
	// ***************************************************************************
	// The get() method will search through the list for the given
	// resource id.
	//
	// returns null if the object ID has no matches.
	//
	// returns a bitmap is there's a match or if it can find the resource id.
	// ***************************************************************************
	public final BitmapHolder get(int resourceid)
			throws RendererException
	{
		int count = _list.size();
		for(int i=0; i<count; i++)
		{
			BitmapHolder ret = _list.get(i);
			if(ret.resourceid == resourceid)
			{
				return ret;
			}
		}
		
		// On a miss the resource is decoded and cached. A bitmap that cannot be decoded throws
		// NullPointerException instead of returning null.
		BitmapHolder ret = maybeDecodeResource(resourceid);
		if(ret != null)
			put(ret);
		
		return ret;
	}
	
	// ***************************************************************************
	// The getByIndex() method will return a BitmapHolder based on it's
	// index inside the cache.
	//
	// returns null if index is not less than length of list
	// ***************************************************************************
	public final BitmapHolder getByIndex(int index)
			throws RendererException
	{
		BitmapHolder ret = null;
		
		// A negative index is not caught here and makes ArrayList throw.
		if(_list.size() > index)
			ret = _list.get(index);
		
		return ret;
	}
	
	// ***************************************************************************
	// The getByteCount() method loops through the elements of the cache and totals
	// up their bytecounts.
	// ***************************************************************************
	public final double getByteCount()
	{
		double bytes = 0;
		for(int i=0; i<_list.size(); i++)
			bytes += _list.get(i).byteCount;
		
		return bytes;
	}
	
	// ***************************************************************************
	// The put() method will add the specifed resourceid to the cache.  Before 
	// putting the object in the cache it makes sure that the object doesn't exist 
	// already.
	// ***************************************************************************
	public final BitmapHolder put(Bitmap image, int resourceid, boolean isWater)
			throws TextureCacheException
	{
		// Ids of zero or below are refused here, and maybeDecodeResource returns null for them.
		if(resourceid <= 0)	// Avoid adding object to the list in this situation
		{
			throw new TextureCacheException("The resource id: '"+resourceid+"' cannot be added because it is prohibited.");
		}
		else if(contains(resourceid) == true)	// avoid collisions
		{
			throw new TextureCacheException("An object with the resource id: '"+resourceid+"' already exists in the cache.");
		}
		
		BitmapHolder b = null;
		if(mGL != null)
		{
			b = put(new BitmapHolder(image, resourceid, mGL, isWater));
		}
		else
		{
			b = put(new BitmapHolder(image, resourceid, isWater));
		}
		
		return b;
	}
	
	// ***************************************************************************
	// The remove() method will remove a BitmapHolder from the collection.
	// ***************************************************************************
	public final void remove(BitmapHolder bitmap)
	{
		if((_list != null)
		&& (_list.contains(bitmap) == true))
		{
			_list.remove(bitmap);
			bitmap.dispose();
		}
	}
	
	// ***************************************************************************
	// The remove() method removes a resource from the bitmap list and disposes
	// of the object's resources.  It does nothing if the resource id doesn't
	// exist in the list.
	// ***************************************************************************
	public final void remove(int resourceid)
			throws RendererException
	{
		if(contains(resourceid) == true)
		{
			// contains() was true, so get() returns the cached holder and decodes nothing.
			BitmapHolder holder = get(resourceid);
			if(holder != null)
			{
				// Only in OpenGL mode is there a texture to delete. Its name is resourceid,
				// matching glBindTexture.
				if(mGL != null)
					mGL.glDeleteTextures(1, new int[] { resourceid }, 0);
				
				_list.remove(holder);
				holder.dispose();
			}
		}
	}
	
	// *****************************************************************
	// The size() method simply returns the number of resource
	// objects in the list.
	// *****************************************************************
	public final int size()
	{
		return _list.size();
	}
	
	// ********************************************************************
	// The maybeDecodeResource() method will decode the specified resource
	// from a resource id value.
	// ********************************************************************
	private final BitmapHolder maybeDecodeResource(int resourceid)
	{
		BitmapHolder holder = null;
		
		if(resourceid > 0)
		{
			Bitmap bmp = BitmapFactory.getBitmap(this.resources, resourceid);
			if(bmp == null)
				throw new NullPointerException("Bitmap ("+resourceid+") not found.");
			
			if(mGL != null)
			{
				holder = new BitmapHolder(bmp, resourceid, mGL, false);
			}
			else
			{
				holder = new BitmapHolder(bmp, resourceid, false);
			}
		}
		
		return holder;
	}
	
	// *************************************************************
	// The put() method will add an object to the list.
	// *************************************************************
	private BitmapHolder put(BitmapHolder holder)
	{
		if((holder != null)
		&& (_list != null))
			_list.add(holder);
		
		return holder;
	}
	
	@Override
	protected int getMessageHandlerId()
	{
		return COMPONENT_ID_TEXTURECACHE;
	}

	@Override
	protected void handleUpdate(long millisSinceLastTick)
	{
		// Advancing each holder's uptime is what drives the water frame changes in getBitmap().
		for(int i=0; i<_list.size(); i++)
		{
			_list.get(i).handleUpdate(millisSinceLastTick);
		}
	}

	@Override
	protected boolean recieveMessage(Message message)
	{
		return false;
	}
	
	// *************************************************************
	// The extract() method will translate an Android Bitmap object
	// into a byte buffer that can be fed to the OpenGL[ES] API.
	// *************************************************************
	private final static ByteBuffer extract(Bitmap bmp)
	{
		// Four bytes per pixel, e.g. 64x64 gives 16384 bytes.
		ByteBuffer bb = ByteBuffer.allocateDirect(bmp.getHeight() * bmp.getWidth() * 4);
		bb.order(ByteOrder.BIG_ENDIAN);
		IntBuffer ib = bb.asIntBuffer();
		
		// Although y counts down, the row read is height - y - 1, so rows are still copied top to
		// bottom, starting with row 0.
		for(int y = bmp.getHeight() - 1; y > -1; y-- )
		{
			for(int x = 0; x < bmp.getWidth(); x++ )
			{
				int pix = bmp.getPixel(x, bmp.getHeight() - y - 1);
				int alpha = (pix >> 24 ) & 0xFF;
				int red = (pix >> 16 ) & 0xFF;
				int green = (pix >> 8 ) & 0xFF;
				int blue = pix & 0xFF;
				// Repacks Android's ARGB int into RGBA so the big-endian buffer holds bytes R, G,
				// B, A, as GL_RGBA with GL_UNSIGNED_BYTE expects. For example, 0x80FF0000 becomes
				// 0xFF000080.
				int rgba = ( red << 24 ) | ( green << 16 ) | ( blue << 8 ) | ( alpha );
				ib.put(rgba);
			}
		}
		((Buffer) bb).position(0);
		
		return bb;
	}
	
	// *******************************************************************
	// The BitmapHolder class is a container for holding a resource id
	// and a reference to the Bitmap.
	// *******************************************************************
	public class BitmapHolder
	{
		// accumulated time in milliseconds
		public long uptime = 0;
		
		// pointer to the GL/ES interface
		private GL10 mGL = null;
		
		// hold a reference to the bitmap
		private Bitmap _bitmap = null;
		
		
		// ***************************************************
		// Waterwave effect
		// ***************************************************
		private long _lastFrameMillis = 0;
		private int _currentFrame = 0;
		private WaterEffect _waterEffect = null;
		
		public final Bitmap[] _bitmaps;
		public final BitmapDrawable drawable;
		
		// the resource id of the Bitmap Object
		public final int resourceid;
		public final double byteCount;
		public final int width;
		public final int height;
		public final boolean isWater;
		
		// ****************************************************
		// The BitmapHolder(Bitmap bitmap, int resourceid,
		// GL10 gl, boolean isWater) constructor loads the
		// bitmap as an OpenGL texture.
		// ****************************************************
		protected BitmapHolder(Bitmap bitmap, int resourceid, GL10 gl, boolean isWater)
		{
			_waterEffect = null;
			_bitmaps = null;
			_bitmap = null;
			drawable = null;
			this.resourceid = resourceid;
			byteCount = bitmap.getWidth()*bitmap.getHeight()*4;
			width = bitmap.getWidth();
			height = bitmap.getHeight();
			mGL = gl;
			this.isWater = isWater;
			
			// resourceid doubles as the GL texture name bound here and deleted in remove(int).
			glLoadTexture(bitmap, gl);
			// After upload the caller's bitmap is recycled and must not be used again.
			bitmap.recycle();
		}
		
		// ****************************************************
		// The BitmapHolder(Bitmap bitmap, int resourceid,
		// boolean isWater) constructor holds the bitmap for
		// canvas rendering.
		// ****************************************************
		protected BitmapHolder(Bitmap bitmap, int resourceid, boolean isWater)
		{
			this.isWater = isWater;
			_bitmap = maybeShrinkBitmap(bitmap);

			drawable = new BitmapDrawable(_bitmap);
			this.resourceid = resourceid;
			// Counted from the bitmap passed in at four bytes per pixel, not from the possibly
			// shrunk _bitmap.
			double byteCount = bitmap.getWidth()*bitmap.getHeight()*4;
			width = _bitmap.getWidth();
			height = _bitmap.getHeight();
			
			if(isWater == true)
			{
				// This must come after _bitmap, width and height are set, because WaterEffect
				// reads all three from the holder.
				_waterEffect = new WaterEffect(this);	// init
				_bitmaps = new Bitmap[_waterEffect._numFrames]; 
				for(int i=0; i<_waterEffect._numFrames; i++)
				{
					// Frames are numbered from 1 because renderFrame stores frame n at
					// _bitmaps[n-1].
					_waterEffect.renderFrame(i+1);
					// Each water frame counts as one more full bitmap. For 32x32 that gives 4096 +
					// 5 * 4096 = 24576 bytes.
					byteCount += bitmap.getWidth()*bitmap.getHeight()*4;
				}
			}
			else
			{
				_bitmaps = null;
				_waterEffect = null;
			}
			
			this.byteCount = byteCount;
		}
		
		// ****************************************************
		// The dispose() method will dispose the class
		// ****************************************************
		public void dispose()
		{
			if(_bitmap != null)
				_bitmap.recycle();
			
			if(_bitmaps != null)
				for(int i=0; i<_bitmaps.length; i++)
					if(_bitmaps[i] != null)
						_bitmaps[i].recycle();
			
			if(_waterEffect != null)
			{
				_waterEffect.dispose();
				_waterEffect = null;
			}
			
			if(mGL != null)
			{
				// remove(int) deletes the texture too; deleting a deleted name does nothing.
				mGL.glDeleteTextures(1, new int[] { resourceid }, 0);
				mGL = null;
			}
		}
		
		// ****************************************************
		// The getBitmap() method will return a reference to
		// the local Bitmap object, or the current animation
		// frame for water bitmaps
		//
		//	returns - a Bitmap object
		// ****************************************************
		public Bitmap getBitmap()
		{
			Bitmap ret = _bitmap;
			
			if(isWater == true)
			{
				// At most one frame advances per call, once 60 ms of uptime have passed.
				// _lastFrameMillis takes the current uptime, so a long gap does not queue up extra
				// frames.
				long newFrameMillis = _lastFrameMillis + 60;
				if(uptime >= newFrameMillis)
				{
					_lastFrameMillis = uptime;
					_currentFrame++;
				}
				
				// _bitmaps is filled only by the canvas constructor when isWater is true.
				if(_currentFrame >= _bitmaps.length)
					_currentFrame = 0;
				
				ret = _bitmaps[_currentFrame];
			}
			
			return ret;
		}
		
		// ****************************************************
		// The glSetActiveTexture() method will bind this
		// bitmap's openGL texture
		// ****************************************************
		public void glSetActiveTexture()
			throws RendererException
		{
			// Only the OpenGL constructor sets mGL, so canvas-mode holders fail here.
			if(mGL == null)
				RendererException.throwError(RendererException.ERROR_REASON_NO_OPENGL);
			
			mGL.glBindTexture(GL10.GL_TEXTURE_2D, resourceid);
		}

		// ****************************************************
		// The glLoadTexture() method requires a valid OpenGL
		// interface - this method creates a texturing object
		// from the bitmap.
		// ****************************************************
		private void glLoadTexture(Bitmap bitmap, GL10 gl)
		{
			ByteBuffer bb = extract(bitmap);
			
			gl.glBindTexture(GL10.GL_TEXTURE_2D, resourceid);
			gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, bitmap.getWidth(), bitmap.getHeight(), 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bb);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		}

		// ***********************************************************
		// The maybeShrinKBitmap() method will check with the Renderer
		// to determine if it needs to scale the image, and if so it
		// will return a scaled image.
		// ***********************************************************
		private Bitmap maybeShrinkBitmap(Bitmap inBitmap)
		{
			Bitmap image;
			// At a multiplier of 1.0 the input is returned as is. Otherwise it is redrawn at the
			// scaled size, truncated, so 200x100 at 0.75 becomes 150x75, and the input is
			// recycled.
			if(Renderer.pixelMultiplier == 1.0f)
			{
				image = inBitmap;
			}
			else
			{
				BitmapDrawable b = new BitmapDrawable(inBitmap);
				b.setBounds(new Rect(0, 0, (int)(inBitmap.getWidth() * Renderer.pixelMultiplier), (int)(inBitmap.getHeight() * Renderer.pixelMultiplier)));
				
				image = Bitmap.createBitmap((int)(inBitmap.getWidth() * Renderer.pixelMultiplier), (int)(inBitmap.getHeight() * Renderer.pixelMultiplier), Bitmap.Config.ARGB_4444);
				Canvas canvas = new Canvas(image);
				canvas.setBitmap(image);
				b.draw(canvas);
				inBitmap.recycle();
			}
			
			return image;
		}
		
		protected void handleUpdate(long millisSinceLastTick)
		{
			uptime += millisSinceLastTick;
		}
	}
	
	// ****************************************************************************
	// The WaterEffect class post processes a bitmap and adds a
	// simple wave effect to it.
	// ****************************************************************************
	@SuppressWarnings("unused")
	public class WaterEffect
	{
		private final int _numFrames = 5;
		private final double _waveHeight = 100;
		private final double _width;
		private final double _height;
		private final double _ripples;
		private final double _damping = 1.5;
		private final IntBuffer _outBuffer;
		private final IntBuffer _copyBuffer;
		private BitmapHolder holder;
		private double _framesAsRadians = 0.0f;

		private int _xDisplacement = 0;
		private int _xOffset = 0;
		private int _bufferLength = 0;
		private int _position = 0;

		public WaterEffect(BitmapHolder holder)
		{
			this.holder = holder;
			_width = holder.width;
			_height = holder.height;
			// This always equals 4.5 for a non-zero height.
			_ripples =  _height / (_height / 4.5f);
			_bufferLength = (int)(_width * _height);
			_outBuffer = IntBuffer.allocate(_bufferLength);
			_copyBuffer = IntBuffer.allocate(_bufferLength);
			
			// This advances _copyBuffer's position, but renderFrame reads it only with absolute
			// get, so the position does not matter.
			holder._bitmap.copyPixelsToBuffer(_copyBuffer);
		}

		public void renderFrame(int frameNum)
		{
			// frameNum runs from 1 to _numFrames, so the phase steps by 2*PI/5 and the last frame
			// lands on a full turn.
			_framesAsRadians = ((Math.PI*2) * frameNum) / _numFrames;

			for(int iY=0; iY<_height; iY++)
			{
				calcDisplacement(iY);

				_position = (int)_width * iY;
				for(int iX=0; iX<_width; iX++ )
				{
					_xOffset = _xDisplacement + iX;

					// out-of-range source pixels are skipped
					try
					{
						// Only the bounds of the whole buffer are checked. An index outside it is
						// skipped, and that output pixel keeps what an earlier frame left there,
						// or zero on the first frame.
						_outBuffer.put(_position + iX, _copyBuffer.get(_position + _xOffset));
					}
					catch(Exception e)
					{
						continue;
					}
				}
			}

			// copyPixelsFromBuffer moves _outBuffer's position to its end, so it is rewound for
			// each frame.
			holder._bitmaps[frameNum-1] = Bitmap.createBitmap(holder._bitmap);
			_outBuffer.rewind();
			holder._bitmaps[frameNum-1].copyPixelsFromBuffer(_outBuffer);
		}

		private void calcDisplacement(double iY)
		{
			// With height 100, the top row shifts by at most 3 * 100 / 100 = 3 pixels and the
			// bottom row by at most 3 * 199 / 100, truncated to 5.
			_xDisplacement = (int)( ((_ripples / _damping) * Math.sin( ((_ripples*(_height-iY)) / (1.0 + iY)) + _framesAsRadians) * (_waveHeight + iY)) / _height );
		}

		protected void dispose()
		{
			holder = null;
		}
	}


	public class TextureCacheException extends Exception
	{
		private static final long serialVersionUID = -304365940066543681L;
		
		public TextureCacheException(String message)
		{
			super(message);
		}
	}
}
