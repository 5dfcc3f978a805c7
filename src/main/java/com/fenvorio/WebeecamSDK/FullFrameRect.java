package com.fenvorio.WebeecamSDK;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A rectangle drawn with a TextureSource, over the whole output or as an inset in one corner. It
 * keeps two places: the main one, used by drawMain and first the whole output, and the
 * inset one, used by drawInset and first the bottom-right corner. Draws blend, so bitmaps
 * with transparency show what lies under them.
 */
public class FullFrameRect {
    /**
     * An inset is a third of the output wide and 4:3, the phone camera's preferred shape.
     */
    private static final float INSET_WIDTH = 2 / 3f;
    private static final float[] IDENTITY = new float[16];

    static {
        Matrix.setIdentityM(IDENTITY, 0);
    }

    private final TextureSource source;
    private PreviewCorner mainCorner = PreviewCorner.FULL_RECTANGLE_VIEW;
    private PreviewCorner insetCorner = PreviewCorner.BOTTOM_RIGHT_CORNER;
    private int outputWidth = 640;
    private int outputHeight = 480;
    private final FloatBuffer vertices = floatBuffer(8);
    private final FloatBuffer texCoords = floatBuffer(8);

    public FullFrameRect(TextureSource source) {
        this.source = source;
        // Bitmap rows start at the top, GL texture rows at the bottom: 2D textures are read
        // upside down to stand upright.
        texCoords.put(source.target == GLES20.GL_TEXTURE_2D
                ? new float[]{0, 1, 1, 1, 0, 0, 1, 0}
                : new float[]{0, 0, 1, 0, 0, 1, 1, 1}).position(0);
    }

    private static FloatBuffer floatBuffer(int size) {
        return ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    /**
     * A new texture of the source's kind.
     */
    public int createTexture() {
        int textureId = source.createTexture();
        GLES20.glBindTexture(source.target, 0);
        return textureId;
    }

    /**
     * A new texture holding the bitmap.
     */
    public int createTexture(Bitmap bitmap) {
        int textureId = source.createTexture();
        GLUtils.texImage2D(source.target, 0, bitmap, 0);
        GLES20.glBindTexture(source.target, 0);
        return textureId;
    }

    public PreviewCorner getInsetCorner() {
        return insetCorner;
    }

    public void setInsetCorner(PreviewCorner corner) {
        insetCorner = corner;
    }

    public PreviewCorner getMainCorner() {
        return mainCorner;
    }

    public void setMainCorner(PreviewCorner corner) {
        mainCorner = corner;
    }

    /**
     * Size of the output that insets are laid out in.
     */
    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    /**
     * Draws the texture at the main place, through its SurfaceTexture's transform matrix.
     */
    public void drawMain(int textureId, float[] texMatrix) {
        draw(textureId, mainCorner, IDENTITY, texMatrix);
    }

    /**
     * Draws the texture at the inset place, through its SurfaceTexture's transform matrix.
     */
    public void drawInset(int textureId, float[] texMatrix) {
        draw(textureId, insetCorner, IDENTITY, texMatrix);
    }

    /**
     * Draws the texture over the whole output through the given projection matrix.
     */
    public void drawFullFrame(int textureId, float[] mvpMatrix) {
        draw(textureId, PreviewCorner.FULL_RECTANGLE_VIEW, mvpMatrix, IDENTITY);
    }

    private void draw(int textureId, PreviewCorner corner, float[] mvpMatrix, float[] texMatrix) {
        float left = -1, bottom = -1, width = 2, height = 2;
        if (corner != PreviewCorner.FULL_RECTANGLE_VIEW) {
            width = INSET_WIDTH;
            height = INSET_WIDTH * outputWidth * 3 / (4f * outputHeight);
            if (corner == PreviewCorner.TOP_RIGHT_CORNER || corner == PreviewCorner.BOTTOM_RIGHT_CORNER) left = 1 - width;
            if (corner == PreviewCorner.TOP_LEFT_CORNER || corner == PreviewCorner.TOP_RIGHT_CORNER) bottom = 1 - height;
        }
        vertices.put(new float[]{left, bottom, left + width, bottom, left, bottom + height, left + width, bottom + height})
                .position(0);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        source.draw(textureId, mvpMatrix, texMatrix, vertices, texCoords);
        GLES20.glDisable(GLES20.GL_BLEND);
    }
}
