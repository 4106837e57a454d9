/*
 * GLSurfaceView renderer that forwards each GL callback to the fragment's player. Surface creation
 * initializes the player's GL state, and a size change sets a viewport covering the whole surface.
 * The player draws each frame. These calls run on the render thread and read fragment.player,
 * which must already be set when rendering begins.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import android.opengl.GLSurfaceView;

import com.zaltatro.fanxing.core.common.log.AppLogger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

final class VideoFragmentRenderer implements GLSurfaceView.Renderer {
	private LiveRoomVideoFragment fragment;

	VideoFragmentRenderer(LiveRoomVideoFragment fragment) {
		this.fragment = fragment;
	}

	public final void onDrawFrame(GL10 gl) {
		this.fragment.player.drawFrame();
	}

	public final void onSurfaceChanged(GL10 gl, int width, int height) {
		AppLogger.logWithTag("LiveRoomVideoFragment", "onSurfaceChanged");
		this.fragment.player.setViewport(0, 0, width, height);
	}

	public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
		AppLogger.logWithTag("LiveRoomVideoFragment", "onSurfaceCreated");
		this.fragment.player.initGL(gl);
	}
}
