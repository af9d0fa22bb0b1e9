package com.valrorio.meridian.maprender;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.valrorio.meridian.log.MeridianLogger;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/***
 * A TransformGestureDetector provides and receives touch events, from a MotionEvent object
 * and determines whether, and how the map needs to scale, rotate, and pan.
 *
 * The detector also provides methods to animate the map, so that it smoothly zooms to a level,
 * and pans to a given point.  It will also keep track of scale, rotation, and panning.
 */
public class TransformGestureDetector
{
  public static final MeridianLogger LOG = MeridianLogger.forTag( "TransformGestureDetector" ).andFeature( MeridianLogger.Feature.MAPS );

  /**
   * The TransformGestureListener is a callback given to the TransformGestureDetector which allows various map
   * operations to respond to finger interaction
   */
  public interface TransformGestureListener
  {
    /**
     * User double tapped on the map.
     *
     * @param dX x coordinate in Raw Map Scale (not screen)
     * @param dY y coordinate in Raw Map Scale (not screen)
     */
    public void onDoubleTap( float dX, float dY );

    /**
     * User put down a finger on the screen
     *  @param x x coordinate in Raw Map Scale (not screen)
     * @param y y coordinate in Raw Map Scale (not screen)
     */
    public void onDown( float x, float y );

    /**
     * Long press with a single finger.
     * @param fX x coordinate in Raw Map Scale (not screen)
     * @param fY y coordinate in Raw Map Scale (not screen)
     */
    public void onOneFingerLongPress( float fX, float fY );

    /**
     * User tapped on the map.
     *
     * @param dX x coordinate in Raw Map Scale (not screen)
     * @param dY y coordinate in Raw Map Scale (not screen)
     */
    public void onTap( float dX, float dY );

    /**
     * Long press with three fingers.
     *
     * @param fX x coordinate in Raw Map Scale (not screen)
     * @param fY y coordinate in Raw Map Scale (not screen)
     */
    public void onThreeFingerLongPress( float fX, float fY );

    /**
     * The physics are moving the map, either due to the user's fling, pinch, or center/rotate, or
     * to animation
     *
     * @param m new matrix
     */
    public void onTransformChange( Matrix m );

    /**
     * Long press with two fingers.
     * @param fX x coordinate in Raw Map Scale (not screen)
     * @param fY y coordinate in Raw Map Scale (not screen)
     */
    public void onTwoFingerLongPress( float fX, float fY );

    /**
     * User tapped on the map with two fingers
     *
     * @param dX x coordinate in Raw Map Scale (not screen)
     * @param dY y coordinate in Raw Map Scale (not screen)
     */
    public void onTwoFingerTap( float dX, float dY );
  }

  /**
   * Enables increased accuracy when calculating momentum for lifting fling
   */
  public static class MomentumMemory
  {
    /**
     * A velocity sample; position holds a pan velocity, not a screen position. The point is
     * copied, so the caller may reuse its PointF.
     */
    public static final class TouchMomentum
    {
      public PointF position;
      public float scaleVelocity;
      public float angleVelocity;
      public long timestamp;

      public TouchMomentum( PointF point, float scVel, float angVel, TouchMode touchMode, long upTime )
      {
        position = new PointF();
        position.set( point );
        scaleVelocity = scVel;
        angleVelocity = angVel;
        timestamp = upTime;
      }
    }
    /**
     * Ring buffer. Once full, the oldest sample is overwritten; capacity must be at least 1.
     */
    public TouchMomentum[] touches;

    public int nextIndex = 0;

    public final int capacity;

    public MomentumMemory( int statesRemembered )
    {
      capacity = statesRemembered;
      touches = new TouchMomentum[capacity];
    }

    /**
     * Causes velocity calculations to restart.
     */
    public final void forgetEvents()
    {
      for ( int i = 0; i < touches.length; i++ )
      {
        touches[i] = null;
      }
      nextIndex = 0;
    }

    /**
     * Takes the current set of angle velocities filtered by a certain max age and returns the
     * average.
     *
     * @return the average of the remembered angular velocities
     */
    public final float getAngleVelocity()
    {
      float sum = 0;
      int numVels = 0;
      long limit = SystemClock.uptimeMillis() - 1000;

      for ( int i = 0; i < touches.length; i++ )
      {
        if ( null != touches[i] && touches[i].timestamp >= limit )
        {
          numVels++;
          sum += touches[i].angleVelocity;
        }
      }

      // Only samples no older than 1000 ms count. Fewer than 3 such samples returns 0 instead of
      // an average.
      return numVels > 2 ? sum / numVels : 0;
    }

    /**
     * Takes the current set of scale velocities filtered by a certain max age and returns the
     * average.
     *
     * @return the average of the remembered velocities
     */
    public final float getScaleVelocity()
    {
      float sum = 0;
      int numVels = 0;
      long limit = SystemClock.uptimeMillis() - 1000;

      for ( int i = 0; i < touches.length; i++ )
      {
        if ( null != touches[i] && touches[i].timestamp >= limit )
        {
          numVels++;
          sum += touches[i].scaleVelocity;
        }
      }

      return numVels > 2 ? sum / numVels : 0;
    }

    /**
     * Takes the current set of velocities filtered by a certain max age and returns the
     * average.
     *
     * @return the average of the remembered velocities
     */
    public final PointF getTouchVelocity()
    {
      PointF sum = new PointF();
      int numVels = 0;
      long limit = SystemClock.uptimeMillis() - 1000;

      for ( int i = 0; i < touches.length; i++ )
      {
        if ( null != touches[i] && touches[i].timestamp >= limit )
        {
          if ( null != touches[i].position )
          {
            numVels++;
            sum.set( sum.x + touches[i].position.x, sum.y + touches[i].position.y );
          }
        }
      }

      if ( numVels > 0 )
      {
        sum.set( sum.x / (float) numVels, sum.y / (float)numVels );
      }

      // Needs at least 4 recent samples, and with a capacity of 4 that means the whole buffer.
      // Otherwise null is returned, and callers skip adding pan momentum.
      return numVels > 3 ? sum : null;
    }

    /**
     * Adds sets of positions and scale and rotation velocities to the end of a list
     * of momentum states.
     *
     * @param touch the momentum state to remember
     */
    public final void rememberEvent( TouchMomentum touch )
    {
      touches[nextIndex] = touch;
      nextIndex = ( nextIndex + 1 ) % capacity;
    }
  }

  public static class TransformGestureOptions
  {
    public static TransformGestureOptions OptionsFactory()
    {
      return new TransformGestureOptions();
    }

    /**
     * Time in ms of zoom to animation
     */
    public int zoomToDuration = 900;

    /**
     * Maximum scale of the map when being zoomed by one or two fingers
     */
    public float maxScale = 5.0f;

    /**
     * Max scale of the map when being zoomed by one or two fingers
     *
     * @return the max scale
     */
    public final float getMaxScale()
    {
      return maxScale;
    }

    /**
     * Sets the maximum scale of the map, when being scaled by one or two fingers
     *
     * @param maxScale new max scale
     * @return these options
     */
    public final TransformGestureOptions setMaxScale( float maxScale )
    {
      this.maxScale = maxScale;
      return this;
    }

    /**
     * Minimum scale of the map when being zoomed by one or two fingers
     */
    public float minScale = 0.5f;

    /**
     * Minimum scale of the map when being zoomed by one or two fingers
     *
     * @return the min scale
     */
    public final float getMinScale()
    {
      return minScale;
    }

    /**
     * Sets the minimum scale of the map, when being scaled by one or two fingers
     *
     * @param minScale new min scale
     * @return these options
     */
    public final TransformGestureOptions setMinScale( float minScale )
    {
      // Zero or negative values fall back to 0.5 so scale stays positive.
      this.minScale = minScale <= 0 ? 0.5f : minScale;
      return this;
    }

    /**
     * Set the limitZoom flag to keep the map's scale from going above or below set limits.
     */
    public boolean limitZoom = true;
    public boolean bounceZoom = false;

    public boolean limitEdges = false;

    public boolean bounceEdges = true;

    public float maxVelocity = 3000f;

    public float minVelocity = 10f;
    /**
     * Flag to allow the pinch to decelerate once its fingers raise. Must be done after a certain
     * min fling velocity
     */
    public boolean allowZoomMomentum = false;

    public float maxScaleVelocity = 500f;
    public float minScaleVelocity = 5f;

    public boolean allowRotationMomentum = false;
    /**
     * Rotation velocities are in radians per second.
     */
    public float maxRotationVelocity = (float)Math.PI; // 180deg in rad
    public float minRotationVelocity = (float) ( Math.PI / 9 ); // 20deg in radians

    // a pinch only rotates the map once its accumulated angle passes the limit, unless it scaled past its own limit first
    public boolean useRotationDelay = true;
    public float rotationDelayAngleLimit = (float)Math.toRadians( 10 );
    public float rotationDelayScaleLimit = 0.1f;

    public float panSlop = 0.05f;

    public float scaleSlop = 0.005f;

    /**
     * Tap and long-press times are in milliseconds.
     */
    public long tapTimeMin = 20;

    public long tapTimeMax = 200;

    public long longPressMin = 1500;

    public long doubleTapDelayMax = 200;

    public long doubleTapRepeatDelay = 500;
  }

  /**
   * Quadratic ease-out interpolation
   *
   * @param t  elapsed time
   * @param b  start value
   * @param c  max change value
   * @param d  time of animation
   * @return the interpolated value
   */
  public final float easeOut( long t, float b, float c, long d )
  {
    // Quadratic ease-out: returns b at t=0 and b+c at t=d, moving fastest at the start. With b=1,
    // c=2, d=900 and t=450 the result is 2.5, which is 75% of the change. d must be non-zero, and
    // the callers only use this while now is before an end time that lies animateMS > 0 past the
    // start.
    float pos = ( (float) t / (float) d );
    return -c * pos * ( pos - 2 ) + b;
  }

  /**
   * offset is the screen position of map point (0,0), rotation is in radians, and scale is a plain
   * factor.
   */
  public TransformGestureOptions options;
  public PointF offset = new PointF();
  public float scale = 1.0f;
  public float rotation = 0.0f;
  public Matrix matrix = new Matrix();
  public RectF screenRect = new RectF();
  public RectF viewRect = new RectF();
  public final Lock lock = new ReentrantLock();

  /**
   * Callback object which receives updates and user events
   */
  public TransformGestureListener _listener;

  //Save view transformation variables
  public float savedRotation = 0;
  /**
   * -1 means no saved state.
   */
  public float savedScale = -1;
  public PointF savedCenter = new PointF();

  //animation variables
  public float animScaleTarget = 0;
  public float animScaleStart = 0;
  public long animScaleStartTime = 0;
  public long animScaleEndTime = 0;
  public PointF animPanTarget = new PointF();
  public PointF animPanStart = new PointF();
  public long animPanStartTime = 0;
  public long animPanEndTime = 0;
  public float animRotTarget = 0;
  public float animRotStart = 0;
  public long animRotStartTime = 0;
  public long animRotEndTime = 0;

  public enum TouchMode
  {
    NONE, MULTI_FINGER, ONE_FINGER
  }

  public TouchMode touchMode = TouchMode.NONE;
  public long tapDownTime = 0;
  public PointF pinchMidpoint = new PointF();
  public PointF pinchStartMidpoint = new PointF();
  public float pinchStartDistance = 0;
  public float pinchStartAngle = 0;

  //Cache to save on allocations
  public int pointerId1 = 0;
  public int pointerId2 = 0;
  public PointF pointer1Pos = new PointF();
  public PointF pointer2Pos = new PointF();
  //Momentum physics fields
  public volatile float velocityX = 0;
  public volatile float velocityY = 0;
  public float bounceVelocityX = 0;

  public float bounceVelocityY = 0;
  public boolean bouncing = false;
  public volatile float zoomVelocity = 0;

  public volatile float rotationVelocity = 0;
  public volatile long gestureStartTime = 0;
  public long pendingTapTime = 0;
  public long lastTapTime = 0;
  public PointF tapPoint = new PointF();
  public PointF firstDownPoint = new PointF();
  public PointF secondDownPoint = new PointF();
  public PointF longPressMidpoint = new PointF();
  public double longPressDistance = 0;
  public volatile boolean tapPending = false;
  public volatile boolean doubleTapPending = false;
  public Handler _handler;
  public Runnable doubleLongPressRunnable = new Runnable()
  {

    @Override
    public void run()
    {
      // Compares the midpoint of the two down positions with the latest pinch midpoint, which is
      // re-based on every move. The press only fires if the fingers drifted less than 20 px.
      longPressDistance = Math.sqrt( Math.pow( longPressMidpoint.x - pinchStartMidpoint.x, 2 ) +
                                     Math.pow( longPressMidpoint.y - pinchStartMidpoint.y, 2 ) );
      if ( longPressDistance < 20 )
      {
        float[] c = new float[2];
        c[0] = pinchStartMidpoint.x;
        c[1] = pinchStartMidpoint.y;
        Matrix inverse = getInverseMatrix();
        inverse.mapPoints( c );
        fireDoubleLongPressOnTiledImageAt( c[0], c[1] );
        LOG.d( "Firing for multitouch long press" );
      }
    }

  };
  public Runnable tripleLongPressRunnable = new Runnable()
  {

    @Override
    public void run()
    {
      longPressDistance = Math.sqrt( Math.pow( longPressMidpoint.x - pinchStartMidpoint.x, 2 ) +
                                     Math.pow( longPressMidpoint.y - pinchStartMidpoint.y, 2 ) );
      if ( longPressDistance < 20 )
      {
        float[] c = new float[2];
        c[0] = pinchStartMidpoint.x;
        c[1] = pinchStartMidpoint.y;
        Matrix inverse = getInverseMatrix();
        inverse.mapPoints( c );
        fireTripleLongPressOnTiledImageAt( c[0], c[1] );
        LOG.d( "Firing for multitouch long press" );
      }
    }

  };
  public PointF singleLongPressPoint = new PointF();

  public Runnable singleLongPressRunnable = new Runnable()
  {

    @Override
    public void run()
    {
      LOG.d( "Firing for singletouch long press at position (%f, %f)", singleLongPressPoint.x,
             singleLongPressPoint.y );
      fireSingleLongPressOnTiledImageAt( singleLongPressPoint.x, singleLongPressPoint.y );
    }

  };
  public long lastFrameTime = 0;
  public Matrix lastMatrix = new Matrix();

  /**
   * Constructor of TransformGestureDetector for a default TransformGestureOptions instance
   *
   * @param listener TransformGestureListener callback
   */
  public TransformGestureDetector( TransformGestureListener listener )
  {
    this( listener, null );
  }

  /**
   * Constructor of TransformGestureDetector for either custom TransformGestureOptions, or the default
   *
   * @param listener TransformGestureListener callback
   * @param options  options to use, or null for the defaults
   */
  public TransformGestureDetector( TransformGestureListener listener, TransformGestureOptions options )
  {
    setOptions( options );
    _listener = listener;
    _handler = new Handler();
    // Keeps the last 4 move samples for averaging.
    momentum = new MomentumMemory( 4 );
  }

  public MomentumMemory momentum;

  /**
   * Animates the X and Y offsets to set the center to the given parameter
   *
   * @param center coordinates of the new center
   */
  public void adjustCenter( PointF center )
  {
    adjustCenter( center, true );
  }

  /**
   * Animates the rotation of the map to the given rotation factor in radians.
   *
   * @param newRotation new rotation in radians
   */
  public void adjustRotation( float newRotation )
  {
    adjustRotation( newRotation, true );
  }

  /**
   * Animates the scaling of the map to the given scale factor
   *
   * @param newScale new scale
   */
  public void adjustScale( float newScale )
  {
    adjustScale( newScale, true );
  }

  /**
   * Combines 2 or more pointer inputs to a single velocity and velocity angle
   * ( of the imaginary "center-point" pinched by 2 fingers ) and also remembers
   * the rotation and scale velocities as well.
   *
   * @param event        Events saved in MotionEvent. Identifies fingers, their velocities, etc.
   * @param recordMomentum Communicates whether this event should be used to calculate
   *                     the fling velocity or rotational velocity
   */
  public final void updateGesture( MotionEvent event, boolean recordMomentum )
  {
    float timeElapsed = 0;
    if ( gestureStartTime > 0 )
    {
      timeElapsed = (float) ( event.getEventTime() - gestureStartTime ) / 1000f;
    }

    //keep track of running velocity
    if ( timeElapsed > 0 )
    {
      PointF touchVelocity;
      int p1Idx = event.findPointerIndex( pointerId1 );
      int p2Idx = event.findPointerIndex( pointerId2 );
      if ( p1Idx != -1 && p2Idx != -1 )
      {
        PointF position1 = new PointF( event.getX( p1Idx ), event.getY( p1Idx ) );
        PointF position2 = new PointF( event.getX( p2Idx ), event.getY( p2Idx ) );
        PointF point = new PointF( ( position2.x + position1.x ) / 2, ( position2.y + position1.y ) / 2 );
        // Velocity is the previous midpoint minus the current one, which is the opposite of the
        // finger's motion. dampenAndApplyMotion subtracts velocity * dt from the offset, so the
        // map keeps moving the way the finger went. For example, a midpoint moving from x=100 to
        // x=130 in 20 ms gives (100-130)/0.02 = -1500 px/s.
        touchVelocity = new PointF( ( pinchMidpoint.x - point.x ) / timeElapsed, ( pinchMidpoint.y - point.y ) / timeElapsed );

        float scaleVelocity;
        float newSpan = (float) Math.sqrt( Math.pow( position2.x - position1.x, 2 ) + Math.pow( position2.y - position1.y, 2 ) );
        float spanDelta = newSpan - pinchStartDistance;
        // This is span change in pixels per second, not a ratio. It becomes zoomVelocity when
        // momentum is banked.
        scaleVelocity = spanDelta / timeElapsed;

        float angleVelocity;
        float newAngle = (float) Math.atan2( position2.y - position1.y, position2.x - position1.x );
        angleVelocity = wrapAngle( newAngle - pinchStartAngle ) / timeElapsed;
        momentum.rememberEvent( new MomentumMemory.TouchMomentum( touchVelocity, scaleVelocity, angleVelocity, touchMode,
                                                                  event.getEventTime() ) );
      }
      else if ( p1Idx != -1 )
      {
        touchVelocity = new PointF( event.getX( p1Idx ), event.getY( p1Idx ) );
        touchVelocity.set( ( pinchMidpoint.x - touchVelocity.x ) / timeElapsed,
                           ( pinchMidpoint.y - touchVelocity.y ) / timeElapsed );
        momentum.rememberEvent( new MomentumMemory.TouchMomentum( touchVelocity, 0, 0, touchMode, event.getEventTime() ) );
      }
    }

    switch ( touchMode )
    {
      case ONE_FINGER:
        //find index
        int p1Idx = event.findPointerIndex( pointerId1 );
        if ( p1Idx < 0 )
        {
          // invalid pointer ID
          // potentially caught missed ACTION_POINTER_UP
          return;
        }

        //find the event being updated and process it
        pointer1Pos.set( event.getX( p1Idx ), event.getY( p1Idx ) );
        if ( recordMomentum )
        {
          // use average velocity
          PointF touchVelocity = momentum.getTouchVelocity();
          if ( touchVelocity != null )
          {
            // Velocities are added rather than assigned, so momentum from earlier lifts still
            // counts until resetVelocities runs on the next touch.
            velocityX += touchVelocity.x;
            velocityY += touchVelocity.y;
          }
          momentum.forgetEvents();

        }
        else
        {
          // While a finger is moving, pan velocity is zero, so the map follows the finger without
          // drift.
          velocityX = 0;
          velocityY = 0;
          //center on the pointer that was pressed
          float dX = pointer1Pos.x - pinchMidpoint.x;
          float dY = pointer1Pos.y - pinchMidpoint.y;
          offset.x += dX;
          offset.y += dY;

          //if pointer moves, remove long press
          if ( Math.abs( dX ) > options.panSlop ||
               Math.abs( dY ) > options.panSlop )
          {
            _handler.removeCallbacks( singleLongPressRunnable );
          }
        }
        break;
      case MULTI_FINGER:
        //find indices
        p1Idx = event.findPointerIndex( pointerId1 );
        int p2Idx = event.findPointerIndex( pointerId2 );
        if ( p1Idx < 0 || p2Idx < 0 )
        {
          // invalid pointer ID
          // potentially caught missed ACTION_POINTER_DOWN or missed ACTION_DOWN
          return;
        }

        //find the events being updated and process them
        pointer1Pos.set( event.getX( p1Idx ), event.getY( p1Idx ) );
        pointer2Pos.set( event.getX( p2Idx ), event.getY( p2Idx ) );
        if ( recordMomentum )
        {
          // use average velocity
          PointF touchVelocity = momentum.getTouchVelocity();
          if ( touchVelocity != null )
          {
            velocityX += touchVelocity.x;
            velocityY += touchVelocity.y;
          }
          zoomVelocity += momentum.getScaleVelocity();
          rotationVelocity += momentum.getAngleVelocity();
          momentum.forgetEvents();
        }
        else
        {
          velocityX = 0;
          velocityY = 0;
          rotationVelocity = 0;
          zoomVelocity = 0;

          float centerX = ( pointer2Pos.x + pointer1Pos.x ) / 2f;
          float centerY = ( pointer2Pos.y + pointer1Pos.y ) / 2f;
          float dX = centerX - pinchMidpoint.x;
          float dY = centerY - pinchMidpoint.y;
          //get the midpoint scale
          float newSpan = (float) Math.sqrt( Math.pow( pointer2Pos.x - pointer1Pos.x, 2 ) + Math.pow( pointer2Pos.y - pointer1Pos.y, 2 ) );
          // pinchStartDistance was re-based on the previous event, so this is the scale change
          // since that event. Multiplying it into this.scale accumulates the total.
          float scale = ( newSpan / pinchStartDistance );
          float deltaScale = scale - 1.0f;
          if ( Math.abs( deltaScale ) > options.scaleSlop )
          {
            _handler.removeCallbacks( doubleLongPressRunnable );
            _handler.removeCallbacks( tripleLongPressRunnable );
          }

          if ( options.useRotationDelay && !angleDelayPassed )
          {
            if ( scale < 1 )
            {
              // Shrinking is counted as the reciprocal growth, so both directions reach the limit
              // at similar rates. Scale 0.9 subtracts 1/0.9 - 1 = 0.111, while scale 1.1 adds 0.1.
              scaleDelayAccum -= ( ( 1 / scale ) - 1 );
            }
            else
            {
              scaleDelayAccum += deltaScale;
            }
            if ( Math.abs( scaleDelayAccum ) > options.rotationDelayScaleLimit )
            {
              scaleDelayPassed = true;
            }
          }

          //get the midpoint rotation
          float newAngle = (float) Math.atan2( pointer2Pos.y - pointer1Pos.y, pointer2Pos.x - pointer1Pos.x );
          float deltaAngle = wrapAngle( newAngle - pinchStartAngle );

          // Whichever delay passes first wins. Once scale passes, the angle stops accumulating and
          // the pinch never rotates until a tracked finger lifts and the flags are reset.
          if ( options.useRotationDelay && !scaleDelayPassed )
          {
            angleDelayAccum += deltaAngle;
            if ( Math.abs( angleDelayAccum ) > options.rotationDelayAngleLimit )
            {
              angleDelayPassed = true;
            }
          }

          Matrix m = new Matrix();
          if ( options.limitZoom )
          {
            // Clamps the step so the product stays within limits. For example, this.scale 4.8 with
            // step 1.1 would give 5.28, so the step becomes 5 / 4.8 = 1.0417.
            if ( scale * this.scale > options.maxScale )
            {
              scale = options.maxScale / this.scale;
            }
            else if ( scale * this.scale < options.minScale )
            {
              scale = options.minScale / this.scale;
            }
          }
          m.setScale( scale, scale, centerX, centerY );
          if ( !options.useRotationDelay || ( options.useRotationDelay && angleDelayPassed ) )
          {
            // Matrix.postRotate takes degrees, while deltaAngle is in radians.
            m.postRotate( (float) ( 180f * deltaAngle / Math.PI ), centerX, centerY );
          }
          m.postTranslate( dX, dY );
          // offset is the screen position of map point (0,0), because applyMatrix scales, rotates
          // and then translates by it. Mapping it through this screen-space step moves the whole
          // map around the pinch center and along with the midpoint.
          float[] position = new float[2];
          position[0] = this.offset.x;
          position[1] = this.offset.y;
          m.mapPoints( position );
          this.scale *= scale;
          if ( !options.useRotationDelay || ( options.useRotationDelay && angleDelayPassed ) )
          {
            this.rotation += deltaAngle;
          }
          this.offset.x = position[0];
          this.offset.y = position[1];
        }
        break;
      case NONE:
      default:
        break;
    }
    applyMatrix();
  }

  /**
   * Brings an angle difference into [-pi, pi].
   */
  private static float wrapAngle( float a )
  {
    if ( a > Math.PI )
    {
      a -= (float) ( 2 * Math.PI );
    }
    else if ( a < -Math.PI )
    {
      a += (float) ( 2 * Math.PI );
    }
    return a;
  }

  public boolean angleDelayPassed;
  public boolean scaleDelayPassed;
  public float angleDelayAccum;
  public float scaleDelayAccum;

  /**
   * When dealing with finger transitions, this will free the physics that can potentially
   * still be in gestureMode and reset the velocities so that flings don't mix
   *
   * @param oldMode mode whose velocities are reset
   */
  public final void resetVelocities( TouchMode oldMode )
  {

    // NONE and MULTI_FINGER fall through to clear everything. ONE_FINGER clears only the pan
    // velocity.
    switch ( oldMode )
    {
      case NONE:
      case MULTI_FINGER:
        rotationVelocity = 0;
        zoomVelocity = 0;
        bounceVelocityX = 0;
        bounceVelocityY = 0;
        //fall through
      case ONE_FINGER:
        velocityX = 0;
        velocityY = 0;
        break;
      default:
        break;
    }
  }

  /**
   * Resetting fling parameters based on new finger number
   *
   * @param newMode  used to determine which expensive calculations (fling vel, angle, etc) are
   *                 needed
   * @param event    current event
   * @param pointers list of pointers. Must be size 1 or 2
   */
  public final void beginTouch( TouchMode newMode, MotionEvent event, int[] pointers )
  {
    int p1Idx;
    int p2Idx;
    float nSpan;
    float nRot;
    switch ( newMode )
    {
      case MULTI_FINGER:
        pointerId1 = pointers[0];
        pointerId2 = pointers[1];

        //find the indices/position of the located pointers and record their initial span and rotation
        p1Idx = event.findPointerIndex( pointerId1 );
        p2Idx = event.findPointerIndex( pointerId2 );
        if ( p1Idx >= 0 && p2Idx >= 0 )
        {
          pointer1Pos.set( event.getX( p1Idx ), event.getY( p1Idx ) );
          pointer2Pos.set( event.getX( p2Idx ), event.getY( p2Idx ) );
          pinchMidpoint.set( ( pointer2Pos.x + pointer1Pos.x ) / 2f, ( pointer2Pos.y + pointer1Pos.y ) / 2f );
          pinchStartMidpoint.set( pinchMidpoint );
          // These values are re-taken on every move, so they are the reference for the next event
          // only.
          nSpan = (float) Math.sqrt( Math.pow( pointer2Pos.x - pointer1Pos.x, 2 ) + Math.pow( pointer2Pos.y - pointer1Pos.y, 2 ) );
          pinchStartDistance = nSpan;
          nRot = (float) Math.atan2( pointer2Pos.y - pointer1Pos.y, pointer2Pos.x - pointer1Pos.x );
          pinchStartAngle = nRot;
          gestureStartTime = event.getEventTime();
        }
        break;
      case ONE_FINGER:
        p1Idx = event.findPointerIndex( pointers[0] );
        if ( p1Idx < 0 )
        {
          return;
        }

        pointerId1 = pointers[0];
        pointer1Pos.set( event.getX( p1Idx ), event.getY( p1Idx ) );
        pinchMidpoint.set( pointer1Pos );
        gestureStartTime = event.getEventTime();
        // Marks the second pointer slot as unused while one finger is down.
        pointerId2 = -1;
        break;
      // pinchMidpoint and gestureStartTime keep their last values, which the coasting frames use
      // as pivot and first timestamp.
      case NONE:
      default:
        break;
    }
  }

  /**
   * Dampens any translations done by momentum physics over time
   * and applies the running scale, rotation and pan animations
   */
  public void dampenAndApplyMotion()
  {
    // Uses tryLock so a frame is skipped rather than blocked while onTouchEvent holds the lock.
    if ( lock.tryLock() )
    {
      try
      {
        if ( viewRect.isEmpty() || screenRect.isEmpty() )
        {
          return;
        }

        // lastFrameTime is 0 initially and after every MULTI_FINGER frame. The first dt after a
        // touch therefore spans from the last touch event, which uses the same uptime clock as
        // getEventTime.
        if ( lastFrameTime == 0 )
        {
          lastFrameTime = gestureStartTime;
        }

        float dt = (float) ( SystemClock.uptimeMillis() - lastFrameTime ) / 1000f;

        float ip[] = new float[2];
        Matrix appliedScaleRot;
        float angle = 0;
        float dscale = 1;
        switch ( touchMode )
        {
          case NONE:
            //decelerating from maxV to minV
            float vel = (float) Math.sqrt( ( velocityX * velocityX ) + ( velocityY * velocityY ) );
            double velScale;
            if ( options.bounceEdges && !bouncing )
            {
              appliedScaleRot = new Matrix( matrix );
              //get what the map's rect would be on screen after a translation and rotation
              RectF adjustedViewRect = new RectF( viewRect );
              appliedScaleRot.mapRect( adjustedViewRect );

              float bounceScale = (float) Math.sqrt( ( bounceVelocityX * bounceVelocityX ) + ( bounceVelocityY * bounceVelocityY ) );
              RectF innerScreenRect = new RectF( screenRect );
              // Insetting by 40% on each side leaves a central box 20% of the width and height. On
              // a 1000x2000 screen that box is 200x400. The map's on-screen bounds must cover it,
              // or the map is pushed back.
              innerScreenRect.inset( innerScreenRect.width() * 0.4f, innerScreenRect.height() * 0.4f );
              //STEP 1: check if view within rect
              if ( !adjustedViewRect.contains( innerScreenRect ) ) //view outside of screen bounds
              {
                //Create vector from view distance to view center in normalized direction vX, vY
                ip[0] = adjustedViewRect.centerX() - screenRect.centerX();
                ip[1] = adjustedViewRect.centerY() - screenRect.centerY();
                float sqSum = ( ip[0] * ip[0] + ip[1] * ip[1] );
                float sqrtSum = (float) Math.sqrt( sqSum );
                ip[0] = ip[0] / sqrtSum;
                ip[1] = ip[1] / sqrtSum;
                boolean disjoint;

                if ( bounceVelocityX != 0 || bounceVelocityY != 0 )
                {
                  //vector cast to determine which side the view offset points to
                  int edgeA; //0 top
                  // Edge codes are 0 top, 1 right, 2 bottom and 3 left, in screen coordinates
                  // where y grows downward.
                  if ( Math.abs( ip[0] ) > Math.abs( ip[1] ) )
                  {
                    edgeA = ( ip[0] > 0 ? 1 : 3 );
                  }
                  else
                  {
                    edgeA = ( ip[1] > 0 ? 2 : 0 );
                  }

                  //vector cast to determine which side the bounce velocity hits
                  int edgeB;
                  if ( Math.abs( bounceVelocityX ) > Math.abs( bounceVelocityY ) )
                  {
                    edgeB = ( bounceVelocityX > 0 ? 1 : 3 );
                  }
                  else
                  {
                    edgeB = ( bounceVelocityY > 0 ? 2 : 0 );
                  }

                  //determine if they hit a different edge
                  disjoint = ( edgeA != edgeB );
                }
                else
                {
                  disjoint = false; //no bounce velocity
                }

                // bouncing stays true for the rest of the untouched coast, which skips the bounce
                // check. It is cleared by the next ONE_FINGER or MULTI_FINGER frame.
                if ( disjoint ) //velocity is going away from the correct edge
                {
                  bouncing = true;
                  bounceVelocityX = 0;
                  bounceVelocityY = 0;
                }
                else
                {
                  // When both centers coincide, sqrtSum is 0 and 0/0 gives NaN in both components.
                  // Zeroing keeps NaN out of the offset.
                  if ( Float.isNaN( ip[0] ) )
                  {
                    ip[0] = 0;
                    ip[1] = 0;
                  }

                  //now set the bounce velocity
                  if ( vel > 0 && vel < options.maxVelocity / 4.0f )
                  {
                    bounceVelocityX = ( ip[0] * vel );
                    bounceVelocityY = ( ip[1] * vel );
                  }
                  else
                  {
                    bounceVelocityX = ( ip[0] * options.maxVelocity / 4.0f );
                    bounceVelocityY = ( ip[1] * options.maxVelocity / 4.0f );
                  }
                }

                // Fling velocity is dropped while the map is out of bounds, so only the bounce
                // moves it.
                velocityX = 0;
                velocityY = 0;
              } // end check to see if view is within screen rect
              else if ( bounceScale > 0 )
              {
                // Once the map is back in bounds, a bounce slower than 4 * minVelocity (40 px/s by
                // default) is handed to the normal fling velocity. That velocity is then zeroed by
                // the minVelocity rule.
                if ( bounceScale < options.minVelocity * 4.0f ) //small bounce speed
                {
                  velocityX += bounceVelocityX; //cash in the bounce velocity
                  velocityY += bounceVelocityY; //cash in the bounce velocity
                  bounceVelocityX = 0;
                  bounceVelocityY = 0;
                }
                else
                {
                  float change = options.maxVelocity * 0.8f * dt;
                  velScale = ( bounceScale - Math.min( change, bounceScale ) ) / (double) bounceScale;
                  bounceVelocityX = (float) ( bounceVelocityX * velScale );
                  bounceVelocityY = (float) ( bounceVelocityY * velScale );
                }
              }
            }
            else
            {
              bounceVelocityX = 0;
              bounceVelocityY = 0;
            }

            if ( velocityX != 0 || velocityY != 0 )
            {
              vel = (float) Math.sqrt( ( velocityX * velocityX ) + ( velocityY * velocityY ) );
              if ( vel > options.maxVelocity ) //greater than max velocity
              {
                velocityX = velocityX * options.maxVelocity / vel;
                velocityY = velocityY * options.maxVelocity / vel;
                vel = options.maxVelocity;
              }
              else if ( vel < options.minVelocity ) //less than min velocity (stopped)
              {
                velocityX = 0;
                velocityY = 0;
                vel = 0;
              }

              if ( vel > 0 )
              {
                // Deceleration is linear at 0.8 * maxVelocity per second, which is 2400 px/s² by
                // default. For example, 1200 px/s with dt 0.016 loses 38.4 and becomes 1161.6, and
                // a fling at the 3000 cap stops in 1.25 s.
                float change = options.maxVelocity * 0.8f * dt;
                velScale = ( vel - Math.min( change, vel ) ) / (double) vel;
                velocityX = (float) ( velocityX * velScale );
                velocityY = (float) ( velocityY * velScale );
              }
            }

            offset.x = offset.x - ( velocityX * dt + bounceVelocityX * dt );
            offset.y = offset.y - ( velocityY * dt + bounceVelocityY * dt );
            //fall through
          case ONE_FINGER:

            // Momentum zoom and rotation pivot on the last touch position, since beginTouch(NONE)
            // leaves pinchMidpoint unchanged.
            float x = pinchMidpoint.x;
            float y = pinchMidpoint.y;

            if ( touchMode == TouchMode.ONE_FINGER )
            {
              bouncing = false;
            }

            if ( options.allowZoomMomentum )
            {
              if ( zoomVelocity != 0 )
              {
                float maxDScale = options.maxScaleVelocity / 2f;
                float minDScale = options.minScaleVelocity / 2f;
                if ( Math.abs( zoomVelocity ) > maxDScale )
                {
                  zoomVelocity = zoomVelocity > 0 ? maxDScale : -maxDScale;
                }
                else if ( Math.abs( zoomVelocity ) < minDScale )
                {
                  zoomVelocity = 0;
                }
                if ( Math.abs( zoomVelocity ) > 0 )
                {
                  float change = maxDScale * 0.8f * dt;
                  float zV = Math.abs( zoomVelocity ) - Math.min( change, Math.abs( zoomVelocity ) );
                  // Reduces the magnitude while keeping the sign. For example, -100 with dt 0.016
                  // loses 3.2 and becomes -96.8.
                  zoomVelocity = zV / Math.abs( zoomVelocity ) * zoomVelocity;
                }
                // Each unit of zoomVelocity * dt changes scale by 1/200. Using -96.8 and dt 0.016
                // gives (-1.549 + 200) / 200 = 0.99226.
                dscale = Math.abs( ( zoomVelocity * dt + 200 ) / 200 );
              }
              if ( options.bounceZoom )
              {
                // When limitZoom is on, applyMatrix keeps scale inside the limits, so this only
                // triggers with limitZoom off. It forces a zoom velocity of ±600 toward the range,
                // which is about 1.048 per 16 ms frame.
                if ( ( scale < options.minScale ) || ( scale > options.maxScale ) )
                {
                  if ( Math.abs( zoomVelocity ) > 0 )
                  {
                    zoomVelocity = ( scale < options.minScale ? 300 : -300 ) * 200 / 100;
                  }
                  else
                  {
                    zoomVelocity = ( scale < options.minScale ? 300 : -300 ) * 200 / 100;
                  }
                  dscale = Math.abs( ( zoomVelocity * dt + 200 ) / 200 );
                }
              }
            }
            else
            {
              dscale = 1;
            }

            if ( options.allowRotationMomentum )
            {
              if ( rotationVelocity != 0 )
              {
                if ( Math.abs( rotationVelocity ) > options.maxRotationVelocity )
                {
                  rotationVelocity = rotationVelocity > 0 ? options.maxRotationVelocity : -options.maxRotationVelocity;
                }
                else if ( Math.abs( rotationVelocity ) < options.minRotationVelocity )
                {
                  rotationVelocity = 0;
                }
                if ( Math.abs( rotationVelocity ) > 0 )
                {
                  // Rotation momentum decays by 0.8 * maxRotationVelocity rad/s each second, which
                  // is about 2.51 rad/s² with the defaults.
                  float change = options.maxRotationVelocity * 0.8f * dt;
                  float rV = Math.abs( rotationVelocity ) - Math.min( change, Math.abs( rotationVelocity ) );
                  rotationVelocity = rV / Math.abs( rotationVelocity ) * rotationVelocity;
                }
                angle = ( rotationVelocity * dt );
              }
            }
            else
            {
              angle = 0;
            }

            if ( options.limitZoom )
            {
              if ( scale * dscale > options.maxScale )
              {
                dscale = options.maxScale / scale;
              }
              else if ( scale * dscale < options.minScale )
              {
                dscale = options.minScale / scale;
              }
            }
            Matrix appliedMatrix = new Matrix();
            appliedMatrix.setScale( dscale, dscale, x, y );
            appliedMatrix.postRotate( (float) ( angle * 180f / Math.PI ), x, y );
            float[] vector = new float[2];
            vector[0] = offset.x;
            vector[1] = offset.y;
            appliedMatrix.mapPoints( vector );

            scale = scale * dscale;
            rotation += angle;
            offset.x = vector[0];
            offset.y = vector[1];

            break;
          case MULTI_FINGER:
            // No momentum runs during a pinch. Zeroing lastFrameTime makes the next coasting frame
            // time itself from the last touch event.
            lastFrameTime = 0;
            bouncing = false;
            return;
          default:
            break;
        }

        lastFrameTime = SystemClock.uptimeMillis();

        applyMatrix();

        //animations
        long now = System.currentTimeMillis();
        float nextPanX, nextPanY;
        PointF nextOffset;

        //animate scale
        if ( animScaleStartTime != 0 && now > animScaleEndTime )
        {
          dscale = animScaleTarget / scale;
          animScaleStartTime = 0;
        }
        else if ( animScaleStartTime != 0 && now < animScaleEndTime )
        {
          dscale = ( easeOut( now - animScaleStartTime, animScaleStart,
                              ( animScaleTarget - animScaleStart ), ( animScaleEndTime - animScaleStartTime ) ) / scale );
        }
        else
        {
          dscale = 1;
        }

        //animate rotation
        if ( animRotStartTime != 0 && now > animRotEndTime )
        {
          angle = ( animRotTarget - rotation );
          animRotStartTime = 0;
        }
        else if ( animRotStartTime != 0 && now < animRotEndTime )
        {
          angle = (float) ( easeOut( now - animRotStartTime, animRotStart, ( animRotTarget - animRotStart ),
                                     ( animRotEndTime - animRotStartTime ) ) - rotation );
        }
        else
        {
          angle = 0;
        }

        //animate pan
        if ( animPanStartTime != 0 && now > animPanEndTime )
        {
          PointF centerPoint = animPanTarget;
          nextOffset = centerPoint;
          ip[0] = nextOffset.x;
          ip[1] = nextOffset.y;
          // Maps the target map point to the screen with the current matrix, then shifts offset so
          // it lands on the screen center.
          matrix.mapPoints( ip );
          offset.x += screenRect.centerX() - ip[0];
          offset.y += screenRect.centerY() - ip[1];
          animPanStartTime = 0;
        }
        else if ( animPanStartTime != 0 && now < animPanEndTime )
        {
          nextPanX = easeOut( now - animPanStartTime, animPanStart.x, ( animPanTarget.x - animPanStart.x ), ( animPanEndTime - animPanStartTime ) );
          nextPanY = easeOut( now - animPanStartTime, animPanStart.y, ( animPanTarget.y - animPanStart.y ),
                              ( animPanEndTime - animPanStartTime ) );
          nextOffset = new PointF( nextPanX, nextPanY );
          ip[0] = nextOffset.x;
          ip[1] = nextOffset.y;
          matrix.mapPoints( ip );
          offset.x += screenRect.centerX() - ip[0];
          offset.y += screenRect.centerY() - ip[1];
        }


        appliedScaleRot = new Matrix();
        appliedScaleRot.setScale( dscale, dscale, screenRect.centerX(), screenRect.centerY() );
        appliedScaleRot.postRotate( (float) ( 180f * angle / Math.PI ), screenRect.centerX(), screenRect.centerY() );
        float[] vector = new float[2];
        vector[0] = offset.x;
        vector[1] = offset.y;
        appliedScaleRot.mapPoints( vector );

        scale = scale * dscale;
        rotation += angle;
        offset.x = vector[0];
        offset.y = vector[1];

        applyMatrix();
      }
      finally
      {
        lock.unlock();
      }
    }
  }

  public final Matrix getInverseMatrix()
  {
    Matrix inverse = new Matrix();
    // If the matrix cannot be inverted, Matrix.invert leaves the target unchanged, so identity is
    // returned.
    matrix.invert( inverse );
    return inverse;
  }

  /**
   * Constructs the current matrix according to the current position and sale/rotation variables.
   * Also notifies the listener if the matrix changed.
   */
  public final Matrix applyMatrix()
  {
    if ( options.limitZoom )
    {
      scale = Math.max( Math.min( scale, options.maxScale ), options.minScale );
    }
    Matrix newMatrix = new Matrix();
    newMatrix.setScale( scale, scale );
    newMatrix.postRotate( (float) ( rotation * 180f / Math.PI ) );

    newMatrix.postTranslate( offset.x, offset.y );
    matrix.set( newMatrix );
    fireMatrixChanged( newMatrix );
    return newMatrix;
  }

  public final void fireDoubleLongPressOnTiledImageAt( float dX, float dY )
  {
    if ( null != _listener )
    {
      _listener.onTwoFingerLongPress( dX, dY );
    }
  }

  public final void fireDoubleTapOnTiledImageAt( float dX, float dY )
  {
    if ( null != _listener )
    {
      _listener.onDoubleTap( dX, dY );
    }
  }

  /**
   * Calls onTransformChange only if matrix changed
   *
   * @param m the new matrix
   */
  public final void fireMatrixChanged( Matrix m )
  {
    // Matrix.equals compares values, so the listener is only told about real changes. lastMatrix
    // keeps its own copy.
    if ( lastMatrix.equals( m ) )
    {
      return;
    }
    lastMatrix.set( m );
    if ( null != _listener )
    {
      _listener.onTransformChange( m );
    }
  }

  public final void fireOnDownAt( float dX, float dY )
  {
    if ( null != _listener )
    {
      _listener.onDown( dX, dY );
    }
  }

  public final void fireSingleLongPressOnTiledImageAt( float dX, float dY )
  {
    if ( null != _listener )
    {
      _listener.onOneFingerLongPress( dX, dY );
    }
  }

  public final void fireSingleTapOnTiledImageAt( float dX, float dY )
  {
    if ( null != _listener )
    {
      _listener.onTap( dX, dY );
    }
  }

  public final void fireTripleLongPressOnTiledImageAt( float dX, float dY )
  {
    if ( null != _listener )
    {
      _listener.onThreeFingerLongPress( dX, dY );
    }
  }

  public final void fireTwoFingerSingleTapOnTiledImageAt( float dX, float dY )
  {
    if ( null != _listener )
    {
      _listener.onTwoFingerTap( dX, dY );
    }
  }

  public final PointF getCurrentOffset()
  {
    return new PointF( offset.x, offset.y );
  }

  public final float getCurrentRotation()
  {
    return rotation;
  }

  public final float getCurrentScale()
  {
    return scale;
  }

  /**
   * returns a new copy of the current map to screen transform matrix
   *
   * @return current matrix used to render the image
   */
  public Matrix getMapToScreenMatrix()
  {
    // This call may also clamp scale and notify the listener. The result is a new object, separate
    // from the matrix field.
    return applyMatrix();
  }

  public TransformGestureOptions getOptions()
  {
    return options;
  }

  public final void getScreenRect( RectF out )
  {
    out.set( screenRect );
  }

  public final void getViewRect( RectF out )
  {
    out.set( viewRect );
  }

  public boolean isAnimating()
  {
    return ( animScaleStartTime != 0 || animPanStartTime != 0 || animRotStartTime != 0 );
  }

  /**
   * Handles one touch event under the lock shared with dampenAndApplyMotion, so gesture state
   * never changes in the middle of a frame. Every event is consumed and the method always returns
   * true.
   */
  public boolean onTouchEvent( MotionEvent event, boolean physics, boolean noGestureDetector )
  {
    lock.lock();
    try
    {
      //STEP 1: get the pointer index of the action
      int actionId = ( ( event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK ) >> MotionEvent.ACTION_POINTER_ID_SHIFT );

      //STEP 2: GET ACTION
      int action = event.getAction() & MotionEvent.ACTION_MASK;

      switch ( action )
      {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
          switch ( touchMode )
          {
            case MULTI_FINGER:
              //check to see if one of the tracked pointers raised
              if ( event.findPointerIndex( pointerId1 ) == actionId ||
                   event.findPointerIndex( pointerId2 ) == actionId )
              {
                int idx2 = event.findPointerIndex( pointerId2 );
                int idx1 = event.findPointerIndex( pointerId1 );
                if ( idx2 < 0 || idx1 < 0 )
                {
                  //maybe got lost
                  return true;
                }
                angleDelayPassed = false;
                scaleDelayPassed = false;
                angleDelayAccum = 0;
                scaleDelayAccum = 0;
                _handler.removeCallbacks( doubleLongPressRunnable );
                _handler.removeCallbacks( tripleLongPressRunnable );
                //if this was a valid pinch, add its velocity to the running total
                if ( physics )
                {
                  updateGesture( event, true );
                }
                // Marks when the first of two fingers lifted. If the remaining finger lifts within
                // tapTimeMax, the one-finger release treats the pair as a two-finger tap.
                tapDownTime = event.getEventTime();
                float x1 = event.getX( event.findPointerIndex( pointerId1 ) );
                float y1 = event.getY( event.findPointerIndex( pointerId1 ) );
                float x2 = event.getX( event.findPointerIndex( pointerId2 ) );
                float y2 = event.getY( event.findPointerIndex( pointerId2 ) );
                // Average distance each tracked finger moved from where it went down. A two-finger
                // tap requires less than 20 px.
                longPressDistance = ( Math.sqrt( Math.pow( x1 - firstDownPoint.x, 2 ) + Math.pow( y1 - firstDownPoint.y, 2 ) ) +
                                      Math.sqrt( Math.pow( x2 - secondDownPoint.x, 2 ) + Math.pow( y2 - secondDownPoint.y, 2 ) ) ) / 2;

                touchMode = TouchMode.ONE_FINGER;
                int[] newPointers = new int[1];
                // The lifting pointer is still present in a POINTER_UP event. The pointer that
                // stays becomes the single tracked finger, and beginTouch re-bases on it so
                // panning continues without a jump.
                newPointers[0] = ( event.getPointerId( actionId ) == pointerId1 ? pointerId2 : pointerId1 );
                beginTouch( TouchMode.ONE_FINGER, event, newPointers );
              }
              break;
            case ONE_FINGER:
              _handler.removeCallbacks( singleLongPressRunnable );
              //check if the pointer we were tracking raised
              int ptrID = event.findPointerIndex( pointerId1 );
              if ( ptrID < 0 )
              {
                return true;
              }

              long deltaTime = event.getEventTime() - event.getDownTime();
              // Events with missing times are treated as lasting just over tapTimeMin, so they can
              // still count as a tap.
              if ( noGestureDetector && ( deltaTime == 0 || event.getDownTime() == 0 ) )
              {
                deltaTime = options.tapTimeMin + 1;
              }
              float x1 = event.getX( event.findPointerIndex( pointerId1 ) );
              float y1 = event.getY( event.findPointerIndex( pointerId1 ) );

              double dist = Math.sqrt( Math.pow( x1 - firstDownPoint.x, 2 ) + Math.pow( y1 - firstDownPoint.y, 2 ) );

              pendingTapTime = 0;
              // A tap lasts strictly between tapTimeMin and tapTimeMax (20–200 ms by default). It
              // also needs either under 10 px of travel, or to be the release that closes a quick
              // two-finger tap.
              if ( deltaTime > options.tapTimeMin &&
                   deltaTime < options.tapTimeMax &&
                   ( dist < 10 || ( ( event.getEventTime() - tapDownTime < options.tapTimeMax ) && longPressDistance < 20 ) ) )
              {
                pendingTapTime = event.getEventTime();
                if ( event.getEventTime() - tapDownTime < options.tapTimeMax )
                {
                  tapPoint.set( pinchStartMidpoint );
                }
                else
                {
                  tapPoint.set( x1, y1 );
                }
                // Only one tap callback is queued at a time. A second tap inside the window just
                // updates tapPoint.
                if ( !tapPending )
                {
                  tapPending = true;
                  final long tapTime = event.getEventTime();
                  // Dispatch waits doubleTapDelayMax so a following ACTION_DOWN can set
                  // doubleTapPending first. The point is converted with the matrix as it is when
                  // the callback runs.
                  _handler.postDelayed( new Runnable()
                  {

                    @Override
                    public void run()
                    {
                      float[] c = new float[2];
                      c[0] = tapPoint.x;
                      c[1] = tapPoint.y;
                      Matrix inverse = getInverseMatrix();
                      inverse.mapPoints( c );
                      if ( !doubleTapPending )
                      {
                        if ( tapTime - tapDownTime < options.tapTimeMax )
                        {
                          fireTwoFingerSingleTapOnTiledImageAt( c[0], c[1] );
                        }
                        else
                        {
                          fireSingleTapOnTiledImageAt( c[0], c[1] );
                        }
                      }
                      else
                      {
                        // A double tap within doubleTapRepeatDelay of the previous one is not
                        // reported.
                        if ( lastTapTime + options.doubleTapRepeatDelay < tapTime )
                        {
                          fireDoubleTapOnTiledImageAt( c[0], c[1] );
                        }
                        lastTapTime = tapTime;
                      }
                      pendingTapTime = 0;
                      tapPending = false;
                    }

                  }, options.doubleTapDelayMax );
                }
              }

              if ( physics )
              {
                updateGesture( event, true );
              }
              touchMode = TouchMode.NONE;
              beginTouch( TouchMode.NONE, event, null );
              break;
            default:
              return true;
          }
          break;
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
          switch ( event.getPointerCount() )
          {
            case 3:
              _handler.removeCallbacks( singleLongPressRunnable );
              _handler.removeCallbacks( doubleLongPressRunnable );
              //new finger down so update and reset our gesture physics
              if ( physics )
              {
                updateGesture( event, false );
              }

              touchMode = TouchMode.MULTI_FINGER;
              resetVelocities( TouchMode.MULTI_FINGER );
              beginTouch( TouchMode.MULTI_FINGER, event, new int[] { pointerId1, event.getPointerId( actionId ) } );
              secondDownPoint.set( event.getX( actionId ), event.getY( actionId ) );
              float x1 = ( firstDownPoint.x + secondDownPoint.x ) / 2;
              float y1 = ( firstDownPoint.y + secondDownPoint.y ) / 2;
              longPressMidpoint.set( x1, y1 );
              // Pointer count includes the new finger. A three-finger press tracks the first and
              // newest pointers. The long press is only scheduled if this finger lands within
              // tapTimeMax of the first one.
              long deltaTime = event.getEventTime() - event.getDownTime();
              if ( deltaTime < options.tapTimeMax )
              {
                _handler.postDelayed( tripleLongPressRunnable, options.longPressMin );
              }
              break;
            case 2:
              _handler.removeCallbacks( singleLongPressRunnable );
              //new finger down so update and reset our gesture physics
              if ( physics )
              {
                updateGesture( event, false );
              }

              touchMode = TouchMode.MULTI_FINGER;
              resetVelocities( TouchMode.MULTI_FINGER );
              beginTouch( TouchMode.MULTI_FINGER, event, new int[] { pointerId1, event.getPointerId( actionId ) } );
              secondDownPoint.set( event.getX( actionId ), event.getY( actionId ) );
              x1 = ( firstDownPoint.x + secondDownPoint.x ) / 2;
              y1 = ( firstDownPoint.y + secondDownPoint.y ) / 2;
              longPressMidpoint.set( x1, y1 );
              deltaTime = event.getEventTime() - event.getDownTime();
              if ( deltaTime < options.tapTimeMax )
              {
                _handler.postDelayed( doubleLongPressRunnable, options.longPressMin );
              }
              break;
            case 1:
              touchMode = TouchMode.ONE_FINGER;
              // This is a double tap if the previous accepted tap ended less than
              // doubleTapDelayMax ms ago.
              doubleTapPending = pendingTapTime > 0 && pendingTapTime > event.getEventTime() - options.doubleTapDelayMax;
              firstDownPoint.set( event.getX( actionId ), event.getY( actionId ) );
              float[] c = new float[2];
              c[0] = firstDownPoint.x;
              c[1] = firstDownPoint.y;
              Matrix inverse = getInverseMatrix();
              inverse.mapPoints( c );
              fireOnDownAt( c[0], c[1] );

              // Only pan velocity is cleared here, so a touch stops a fling but leaves zoom and
              // rotation momentum running.
              resetVelocities( touchMode );

              beginTouch( touchMode, event, new int[] { event.getPointerId( actionId ) } );

              // Long-press position is captured in map coordinates at touch-down.
              singleLongPressPoint.set( c[0], c[1] );
              deltaTime = event.getEventTime() - event.getDownTime();
              // For ACTION_DOWN the event time equals the down time, so this normally schedules
              // the long press.
              if ( deltaTime < options.tapTimeMax )
              {
                _handler.postDelayed( singleLongPressRunnable, options.longPressMin );
              }
              break;
            default:
              if ( physics )
              {
                updateGesture( event, false );
              }
              break;
          }
          break;
        case MotionEvent.ACTION_MOVE:
          if ( physics )
          {
            updateGesture( event, false );
          }
          // Re-bases the start midpoint, span, angle and time on this event. Because of this, the
          // next updateGesture call measures only the change since this move, so the pinch scale,
          // angle and velocities are all per-event increments.
          beginTouch( touchMode, event, new int[] { pointerId1, pointerId2 } );
          break;
        case MotionEvent.ACTION_CANCEL:
          // No momentum is banked on cancel. The update zeroes the velocities of the active mode.
          if ( physics )
          {
            updateGesture( event, false );
          }
          touchMode = TouchMode.NONE;
          beginTouch( TouchMode.NONE, event, null );
          break;
      }
    }
    finally
    {
      lock.unlock();
    }
    return true;
  }

  /**
   * restores the scale, rotation and offset from the saveState method
   */
  public void restoreState()
  {
    if ( savedScale <= 0 )
    {
      return;
    }

    RectF viewRect = new RectF();
    RectF screenRect = new RectF();
    getViewRect( viewRect );
    getScreenRect( screenRect );
    if ( screenRect.width() <= 0 || screenRect.height() <= 0 ||
         viewRect.width() <= 0 || viewRect.height() <= 0 )
    {
      return;
    }
    adjustRotation( savedRotation, false );
    // The saved scale is measured against the screen's shorter side so it survives a change of
    // screen shape. Rotation, then scale, then center are applied immediately in that order, so
    // the center is placed with the final rotation and scale.
    if ( screenRect.width() <= screenRect.height() )
    {
      adjustScale( screenRect.width() * savedScale / viewRect.width(), false );
    }
    else
    {
      adjustScale( screenRect.height() * savedScale / viewRect.height(), false );
    }
    adjustCenter( savedCenter, false );
    // Saved state is used once. A savedScale of -1 means nothing is saved.
    savedScale = -1;
    savedRotation = 0;
    savedCenter.set( 0, 0 );
  }

  /**
   * saves the scale, rotation, and offest so that the image state can be
   * reset later on.
   */
  public void saveState()
  {
    RectF viewRect = new RectF();
    RectF screenRect = new RectF();
    getViewRect( viewRect );
    getScreenRect( screenRect );
    if ( screenRect.width() <= 0 || screenRect.height() <= 0 ||
         viewRect.width() <= 0 || viewRect.height() <= 0 )
    {
      return;
    }
    savedRotation = getCurrentRotation();
    if ( screenRect.width() <= screenRect.height() )
    {
      // Normalizes scale by the view-to-screen ratio. For example, view width 2160, scale 0.5 and
      // screen width 1080 give 1.0.
      savedScale = viewRect.width() * getCurrentScale() / screenRect.width();
    }
    else
    {
      savedScale = viewRect.height() * getCurrentScale() / screenRect.height();
    }
    float[] sCenter = new float[2];
    sCenter[0] = this.screenRect.centerX();
    sCenter[1] = this.screenRect.centerY();
    Matrix inverse = getInverseMatrix();
    inverse.mapPoints( sCenter );
    // Stores the map point under the screen center.
    savedCenter.set( sCenter[0], sCenter[1] );
  }

  /**
   * Sets the options upon which panning, zooming, rotation, and bounce is determined
   *
   * @param pOptions the options to use, or null for the defaults
   */
  public void setOptions( TransformGestureOptions pOptions )
  {
    if ( pOptions != null )
    {
      options = pOptions;
    }
    else
    {
      options = TransformGestureOptions.OptionsFactory();
    }
  }

  /**
   * Sets the rect of the map on screen.
   *
   * @param screenRect the rect of the map on screen
   */
  public final void setScreenRect( RectF screenRect )
  {
    this.screenRect.set( screenRect );
  }

  /**
   * Sets the actual width and height of the view, excluding rotation.
   *
   * @param viewRect the rect representing the width and height of the view excluding its rotation
   */
  public final void setViewRect( RectF viewRect )
  {
    this.viewRect.set( viewRect );
  }

  /**
   * Smoothly animates the offset scroll of the view's X and Y position.
   *
   * @param targetPos new center position of the screen
   * @param animate   whether to animate the change
   */
  public void adjustCenter( PointF targetPos, boolean animate )
  {
    adjustCenter( targetPos, animate ? options.zoomToDuration : 0 );
  }

  /**
   * Animates the rotation of the map around the screen center.
   *
   * @param targetRotation new rotation in radians
   * @param animate         whether to animate the change
   */
  public void adjustRotation( float targetRotation, boolean animate )
  {
    adjustRotation( targetRotation, animate ? options.zoomToDuration : 0 );
  }

  /**
   * Smoothly animates the scale of the view to a new scale
   *
   * @param newScale new scale level
   * @param animate   whether to animate the change
   */
  public void adjustScale( float newScale, boolean animate )
  {
    adjustScale( newScale, animate ? options.zoomToDuration : 0 );
  }

  public void adjustCenter( PointF targetPos, int animateMS )
  {
    if ( targetPos == null )
    {
      return;
    }

    if ( animateMS <= 0 )
    {
      // An immediate move stops all momentum and any pan animation.
      resetVelocities( TouchMode.NONE );

      animPanTarget.x = 0;
      animPanTarget.y = 0;
      animPanStart.x = 0;
      animPanStart.y = 0;
      animPanStartTime = 0;
      animPanEndTime = 0;
      float[] pos = { targetPos.x, targetPos.y };
      Matrix m = matrix;
      m.mapPoints( pos );
      // Shifts offset so targetPos, in map coordinates, lands at the screen center. A point drawn
      // at (300, 500) on a screen centered at (540, 960) moves offset by (240, 460).
      offset.x += screenRect.centerX() + -pos[0];
      offset.y += screenRect.centerY() + -pos[1];
      applyMatrix();
      return;
    }

    float currentX = screenRect.centerX();
    float currentY = screenRect.centerY();
    float[] currentPos = { currentX, currentY };
    Matrix invMatrix = this.getInverseMatrix();
    // The animation starts from the map point currently under the screen center and eases toward
    // the target in map space.
    invMatrix.mapPoints( currentPos );

    animPanTarget.x = targetPos.x;
    animPanTarget.y = targetPos.y;
    animPanStart.x = currentPos[0];
    animPanStart.y = currentPos[1];
    animPanStartTime = System.currentTimeMillis();
    animPanEndTime = animPanStartTime + animateMS;
  }

  public void adjustRotation( float dr, int animateMS )
  {
    // Brings both angles into [0, 2π). For example, -π/2 becomes 3π/2 and 5π becomes π.
    if ( Math.abs( rotation ) > Math.PI * 2 )
    {
      rotation = (float) ( rotation % ( Math.PI * 2 ) );
    }

    if ( rotation < 0 )
    {
      rotation += Math.PI * 2f;
    }
    //rotation is always less than 2 pi and greater than or equal to 0

    if ( Math.abs( dr ) > Math.PI * 2 )
    {
      dr = (float) ( dr % ( Math.PI * 2 ) );
    }

    if ( dr < 0 )
    {
      dr += Math.PI * 2f;
    }

    float currentRot = rotation;
    if ( dr == currentRot )
    {
      return;
    }

    if ( dr == currentRot )
    {
      return;
    }

    if ( animateMS <= 0 )
    {
      animRotTarget = 0.0f;
      animRotStart = 0.0f;
      animRotStartTime = 0;
      animRotEndTime = 0;
      rotation = dr;
      applyMatrix();
      return;
    }

    //rotation is always less than 2pi and greater than or equal to 0, so it should
    //range from 0 to 360 degrees
    animRotStart = currentRot;

    //dr range from 0 to 360 degrees.
    //make sure it's the closest rotation
    if ( Math.abs( currentRot - dr ) > Math.PI )
    {
      dr += ( dr > rotation ? -2 : 2 ) * Math.PI;
    }
    animRotTarget = dr;
    animRotStartTime = System.currentTimeMillis();
    animRotEndTime = animRotStartTime + animateMS;
  }

  public void adjustScale( float dscale, int animateMS )
  {
    //scale limiting
    dscale = Math.max( Math.min( dscale, options.maxScale ), options.minScale );
    if ( scale == dscale )
    {
      return;
    }
    if ( animateMS <= 0 )
    {
      animScaleTarget = 0;
      animScaleStart = 0;
      animScaleStartTime = 0;
      animScaleEndTime = 0;
      scale = dscale;
      applyMatrix();
      return;
    }
    animScaleStart = scale;
    animScaleTarget = dscale;
    animScaleStartTime = System.currentTimeMillis();
    animScaleEndTime = animScaleStartTime + animateMS;
  }
}
