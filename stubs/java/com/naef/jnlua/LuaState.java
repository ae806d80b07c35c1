// Stand-in for JNLua's LuaState (no registry serves JNLua): it wraps the engine's Lua state by
// its address and asks the engine stand-in (stubs/native/moai.c) for globals.
package com.naef.jnlua;

public class LuaState {

	private final long mState;

	public LuaState(long luaState) {
		mState = luaState;
	}

	// pushes the global of that name onto the wrapped state's stack
	public void getGlobal(String name) {
		lua_getglobal(mState, name);
	}

	private static native void lua_getglobal(long luaState, String name);
}
