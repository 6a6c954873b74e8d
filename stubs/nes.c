/* Stand-in for the native emulator core "nes" (libnes.so): it runs no game. It loads a file only
 * when it starts with an iNES header, paints a background made from the file's bytes and a block
 * that the direction keys move, plays a square wave while A or B is held, and saves and loads the
 * block's position in a file beside the game. */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>

#define W 256
#define H 240
#define BLOCK 16
#define RATE 22050
#define FRAME_SAMPLES (RATE / 60)
#define FN(type, name) JNIEXPORT type JNICALL Java_com_zennofen_maoxian4wudi_GameEntry_##name

static int loaded, background = 0xFF000000, keys, mute, phase;
static int x = (W - BLOCK) / 2, y = (H - BLOCK) / 2;
static volatile int stopping;
static char save_path[4096];

static int clamp(int v, int max) { return v < 0 ? 0 : v > max ? max : v; }

FN(jint, initial)(JNIEnv *env, jobject self) { return 0; }
FN(jint, getDisplayWidth)(JNIEnv *env, jobject self) { return W; }
FN(jint, getDisplayHeight)(JNIEnv *env, jobject self) { return H; }
FN(void, setWindowSize)(JNIEnv *env, jobject self, jint w, jint h) {}
FN(void, setKeyCode)(JNIEnv *env, jobject self, jint code) { keys = code; }
FN(void, muteAudio)(JNIEnv *env, jobject self, jint m) { mute = m; }
FN(jint, getSampleRateInHz)(JNIEnv *env, jobject self) { return RATE; }
FN(jint, getSoundBufferSize)(JNIEnv *env, jobject self) { return FRAME_SAMPLES * 2; }
FN(void, stop)(JNIEnv *env, jobject self) { stopping = 1; }

FN(void, selectSimulateFile)(JNIEnv *env, jobject self, jstring path) {
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	FILE *f = fopen(p, "rb");
	unsigned char head[4] = {0};
	unsigned hash = 2166136261u;
	int c;
	loaded = f && fread(head, 1, 4, f) == 4 && memcmp(head, "NES\x1a", 4) == 0;
	while (loaded && (c = fgetc(f)) != EOF)
		hash = (hash ^ c) * 16777619u;
	if (f)
		fclose(f);
	background = loaded ? (int) (0xFF202020 | (hash & 0x7F7F7F)) : (int) 0xFF000000;
	snprintf(save_path, sizeof save_path, "%s.sav", p);
	(*env)->ReleaseStringUTFChars(env, path, p);
}

/* About 60 frames a second until stop(); a stop that comes before the loop ends it at once. */
FN(void, loop)(JNIEnv *env, jobject self) {
	while (!stopping) {
		x = clamp(x + !!(keys & 128) - !!(keys & 64), W - BLOCK);
		y = clamp(y + !!(keys & 32) - !!(keys & 16), H - BLOCK);
		usleep(1000000 / 60);
	}
	stopping = 0;
}

FN(void, fillFrame)(JNIEnv *env, jobject self, jobject bitmap, jboolean force) {
	jintArray array = (*env)->NewIntArray(env, W * H);
	jint *px = (*env)->GetIntArrayElements(env, array, NULL);
	int colour = (int) (0xFFFFFFFF ^ (keys & 1 ? 0xFF00 : 0) ^ (keys & 2 ? 0xFF : 0));
	int bx = x, by = y, i, j;
	for (i = 0; i < W * H; i++)
		px[i] = background;
	for (j = by; j < by + BLOCK; j++)
		for (i = bx; i < bx + BLOCK; i++)
			px[j * W + i] = colour;
	(*env)->ReleaseIntArrayElements(env, array, px, 0);
	jmethodID set = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bitmap), "setPixels", "([IIIIIII)V");
	(*env)->CallVoidMethod(env, bitmap, set, array, 0, W, 0, 0, W, H);
}

/* One frame of 16-bit mono samples, paced to the frame rate unless forced: a 440 Hz square wave
 * while A or B is held and not muted, silence otherwise. Gives the bytes filled. */
FN(jint, fillSound)(JNIEnv *env, jobject self, jobject buf, jboolean force) {
	jfieldID field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, buf), "buf", "[B");
	jbyteArray bytes = (*env)->GetObjectField(env, buf, field);
	short samples[FRAME_SAMPLES];
	int count = (*env)->GetArrayLength(env, bytes) / 2, i;
	if (count > FRAME_SAMPLES)
		count = FRAME_SAMPLES;
	if (!force)
		usleep(1000000 / 60);
	for (i = 0; i < count; i++)
		samples[i] = (!mute && (keys & 3)) ? ((phase++ / (RATE / 880)) & 1 ? 8000 : -8000) : 0;
	(*env)->SetByteArrayRegion(env, bytes, 0, count * 2, (jbyte *) samples);
	return count * 2;
}

FN(jint, saveGame)(JNIEnv *env, jobject self) {
	FILE *f = loaded ? fopen(save_path, "w") : NULL;
	if (!f)
		return -1;
	fprintf(f, "%d %d\n", x, y);
	fclose(f);
	return 0;
}

FN(jint, loadGame)(JNIEnv *env, jobject self) {
	FILE *f = loaded ? fopen(save_path, "r") : NULL;
	int nx, ny, ok = f && fscanf(f, "%d %d", &nx, &ny) == 2;
	if (f)
		fclose(f);
	if (!ok)
		return -1;
	x = clamp(nx, W - BLOCK);
	y = clamp(ny, H - BLOCK);
	return 0;
}
