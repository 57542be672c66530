/*
 * Animation that turns a view about the vertical axis through (centerX, centerY) and moves it
 * along Z by depth. initialize creates the Camera, and applyTransformation uses it on every frame
 * to build the transformation matrix. reverse chooses whether the Z offset grows from 0 to depth
 * or shrinks from depth to 0.
 */
package com.LorreLio.potobase.utils.ad;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Rotate3dAnimation extends Animation
{
    private Camera camera;


    private float fromDegrees;
    private float toDegrees;
    private float centerX;
    private float centerY;
    private float depth;
    private boolean reverse;

    /**
     *
     * @param fromDegrees  起始角度
     * @param toDegrees  终止角度
     * @param centerX    旋转中心点  的X
     * @param centerY    旋转中心点  的Y
     * @param depth      Z 轴方向的深度
     * @param reverse    正放或者反放
     */
    public Rotate3dAnimation( float fromDegrees, float toDegrees, float centerX, float centerY, float depth, boolean reverse )
    {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depth = depth;
        this.reverse = reverse;
    }

    @Override
    public void initialize( int width, int height, int parentWidth, int parentHeight )
    {
        super.initialize( width, height, parentWidth, parentHeight );
        // The Camera must exist before applyTransformation runs, which relies on initialize being
        // called first.
        camera = new Camera();
    }

    @Override
    protected void applyTransformation( float interpolatedTime, Transformation t )
    {
        // Angle of rotation in degrees
        final float fromDegrees = this.fromDegrees;
        // Linear in interpolatedTime: from 0 to 90 degrees at time 0.5 gives 45.
        float degrees = fromDegrees + ( toDegrees - fromDegrees ) * interpolatedTime;

        final float centerX = this.centerX;
        final float centerY = this.centerY;
        final Camera camera = this.camera;

        final Matrix matrix = t.getMatrix();

        // save and restore keep one frame's translate and rotate from piling onto the next.
        camera.save();

        if( reverse )
        {
            // With depth 300, the Z offset here goes 0, 150, 300 at times 0, 0.5, 1. The other
            // branch goes 300, 150, 0.
            camera.translate( 0.0f, 0.0f, depth * interpolatedTime );
        }
        else
        {
            camera.translate( 0.0f, 0.0f, depth * ( 1.0f - interpolatedTime ) );
        }
        camera.rotateY( degrees );

        camera.getMatrix( matrix );
        camera.restore();

        // The pivot is shifted to the origin before the camera matrix and back afterward, so the
        // turn happens about the given center rather than the view's top-left corner.
        matrix.preTranslate( -centerX, -centerY );
        matrix.postTranslate( centerX, centerY );
    }
}
