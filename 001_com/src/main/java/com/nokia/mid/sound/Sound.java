/*
 * Provides a sound type whose constructors and void methods have empty bodies, while the query
 * methods return fixed values: 1 from the static int query, 128, 0, and the one-element array {1}.
 */
package com.nokia.mid.sound;

public class Sound {
	public static final int FORMAT_WAV = 5;

	// just stubs, how implement?
   
    public Sound(int prompt, long nr) {
	}
	public Sound(byte[] soundData, int fromByteArray) {
	}
	public static int if_(int type) {
		return 1;		
	}
	public int new_() {
		return 128;
	}
	public int if__2() {
		return 0;
	}
	public static int[] for_() {		
		return new int[]{1};		
	}
	public void a(byte[] soundData, int fromByteArray) {
	}	
	public void a(int prompt, long nr) {		
	}
	
	public void play(int loopcount) {
	}
	
	public void a() {
	}
	public void do_() {
	}
	
	public void do__2(int loopcount) {
	}
	public void a(SoundListener l) {
	}
	public void int_() {
	}
}
