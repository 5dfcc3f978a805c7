/*
 * Compiles and links a GLES2 program that draws a textured rectangle, either from a 2D texture or
 * from an external OES texture. The constructor chooses the texture target and the sampler type
 * from the kind and looks up the uniform and attribute locations once. createTexture makes
 * textures for that same target. draw binds one texture, loads both matrices and the two
 * coordinate arrays, draws four vertices as a strip, then unbinds everything. Every call issues GL
 * commands, so it needs the context the program was built in to be current on the calling thread.
 */
package com.fenvorio.WebeecamSDK;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * The GLES2 program that draws one kind of texture: a 2D one (bitmaps) or an external one (frames
 * of a SurfaceTexture). Build it on a thread whose EGL context is current.
 */
public class TextureSource {
    /**
     * The kind sets both the texture target and the sampler type, and TEXTURE_EXT also turns on
     * the OES external-image extension.
     */
    public enum TextureKind {
        TEXTURE_2D,
        TEXTURE_EXT
    }

    /**
     * Positions go through uMVPMatrix and texture coordinates through uTexMatrix. Only the xy part
     * of the texture coordinates reaches the fragment shader.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * aPosition;\n" +
            "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
            "}\n";
    /**
     * The %s placeholder receives the sampler type, which the constructor fills in with
     * String.format.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform %s sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    /**
     * Used by both createTexture and draw, so each texture is bound to the same target it was made
     * for.
     */
    final int target;
    private final int program;
    private final int mvpLocation;
    private final int texMatrixLocation;
    private final int positionLocation;
    private final int texCoordLocation;

    public TextureSource(TextureKind kind) {
        boolean external = kind == TextureKind.TEXTURE_EXT;
        target = external ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
        // A GLSL #extension directive must come before the shader's other statements, so it is
        // prepended to the formatted source rather than placed in the template.
        String fragmentShader = (external ? "#extension GL_OES_EGL_image_external : require\n" : "")
                + String.format(FRAGMENT_SHADER, external ? "samplerExternalOES" : "sampler2D");
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, fragmentShader));
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        // A failed link throws with the driver's log, so any instance that gets constructed holds
        // a linked program.
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            throw new RuntimeException("Could not link program: " + GLES20.glGetProgramInfoLog(program));
        }
        // draw depends on these names matching the shader source. A name the linker drops would
        // give -1 here.
        mvpLocation = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        texMatrixLocation = GLES20.glGetUniformLocation(program, "uTexMatrix");
        positionLocation = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordLocation = GLES20.glGetAttribLocation(program, "aTextureCoord");
    }

    /**
     * Compiles one shader stage and returns its handle. A failed compile throws with the driver's
     * log instead of returning.
     */
    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            throw new RuntimeException("Could not compile shader: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    /**
     * A new texture of this kind, left bound, with linear filtering and clamped edges.
     */
    int createTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(target, textures[0]);
        // No mipmap filter is set, which external textures would not accept.
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    /**
     * Draws the texture on the rectangle given as a 4-vertex triangle strip of x,y pairs.
     */
    void draw(int textureId, float[] mvpMatrix, float[] texMatrix, FloatBuffer vertices, FloatBuffer texCoords) {
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, textureId);
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, texMatrix, 0);
        GLES20.glEnableVertexAttribArray(positionLocation);
        // Each vertex is two floats spaced 8 bytes apart, so each buffer supplies 4 x 2 = 8
        // floats, read from its current position.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 8, vertices);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, texCoords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        // Unbinding the texture and the program leaves no state behind for later drawing on the
        // same context.
        GLES20.glBindTexture(target, 0);
        GLES20.glUseProgram(0);
    }
}
