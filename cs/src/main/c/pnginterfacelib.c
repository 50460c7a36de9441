/*
 * Native side of SciVizSlaveClient.createImage(IterType): draws one iteration's bodies into
 * Iter<iter>.png in the current directory, iwidth by iheight pixels, with libpng.
 *
 * Each body is one pixel at its x and y; z is dropped. (0, 0) is the centre of the image, x
 * grows to the right and y upwards, and one length unit is min(iwidth, iheight) / (2 * VIEW)
 * pixels on both axes, so the shorter side spans -VIEW..VIEW (on a square image (-VIEW, VIEW)
 * is the top left corner). The treecode simulation starts its bodies in a sphere of radius 1
 * around the origin, so they fill the middle half of the shorter side; bodies that wander off
 * the image are not drawn.
 *
 * Colour by mode: 0 draws white points on black. 1 colours by the scaled mass (mass * 100)
 * and 2 by the squared scaled speed ((v * 100)^2), both on a ramp from blue at the low end
 * of the iteration's range (minmass..maxmass, minvel..maxvel) to red at its high end.
 */
#include <jni.h>
#include <math.h>
#include <png.h>
#include <stdio.h>
#include <stdlib.h>

#define VIEW 2.0f

static jfloat getFloat(JNIEnv *env, jobject obj, jclass cls, const char *name)
{
	return (*env)->CallFloatMethod(env, obj, (*env)->GetMethodID(env, cls, name, "()F"));
}

static jint getInt(JNIEnv *env, jobject obj, jclass cls, const char *name)
{
	return (*env)->CallIntMethod(env, obj, (*env)->GetMethodID(env, cls, name, "()I"));
}

/* blue at t = 0 through to red at t = 1 */
static void ramp(float value, float min, float max, png_bytep px)
{
	float t = max > min ? (value - min) / (max - min) : 0.0f;

	if (t < 0.0f)
		t = 0.0f;
	if (t > 1.0f)
		t = 1.0f;
	px[0] = (png_byte) (255.0f * t + 0.5f);
	px[1] = 0;
	px[2] = (png_byte) (255.0f * (1.0f - t) + 0.5f);
}

static int writePng(const char *name, int width, int height, png_bytep image)
{
	FILE *fp = fopen(name, "wb");
	png_structp png;
	png_infop info;
	int y;

	if (fp == NULL)
		return -1;
	png = png_create_write_struct(PNG_LIBPNG_VER_STRING, NULL, NULL, NULL);
	info = png_create_info_struct(png);
	if (setjmp(png_jmpbuf(png))) {
		png_destroy_write_struct(&png, &info);
		fclose(fp);
		return -1;
	}
	png_init_io(png, fp);
	png_set_IHDR(png, info, width, height, 8, PNG_COLOR_TYPE_RGB, PNG_INTERLACE_NONE,
		PNG_COMPRESSION_TYPE_DEFAULT, PNG_FILTER_TYPE_DEFAULT);
	png_write_info(png, info);
	for (y = 0; y < height; y++)
		png_write_row(png, image + (size_t) y * width * 3);
	png_write_end(png, info);
	png_destroy_write_struct(&png, &info);
	return fclose(fp);
}

JNIEXPORT void JNICALL Java_edu_talnolor_cs_scivizmaster_slaveclient_SciVizSlaveClient_createImage(
	JNIEnv *env, jobject self, jobject iterData)
{
	jclass iterClass = (*env)->GetObjectClass(env, iterData);
	jclass bodyClass = (*env)->FindClass(env, "edu/talnolor/cs/scivizmaster/stubs/BodyType");
	jint iter = getInt(env, iterData, iterClass, "getIter");
	jint mode = getInt(env, iterData, iterClass, "getMode");
	jint width = getInt(env, iterData, iterClass, "getIwidth");
	jint height = getInt(env, iterData, iterClass, "getIheight");
	jint nbodies = getInt(env, iterData, iterClass, "getNbodies");
	jfloat minmass = getFloat(env, iterData, iterClass, "getMinmass");
	jfloat maxmass = getFloat(env, iterData, iterClass, "getMaxmass");
	jfloat minvel = getFloat(env, iterData, iterClass, "getMinvel");
	jfloat maxvel = getFloat(env, iterData, iterClass, "getMaxvel");
	jobjectArray bodies = (*env)->CallObjectMethod(env, iterData,
		(*env)->GetMethodID(env, iterClass, "getBodies",
			"()[Ledu/talnolor/cs/scivizmaster/stubs/BodyType;"));
	float scale = (width < height ? width : height) / (2 * VIEW);
	png_bytep image = calloc((size_t) width * height, 3);
	char name[32];
	int i;

	for (i = 0; i < nbodies; i++) {
		jobject body = (*env)->GetObjectArrayElement(env, bodies, i);
		float x = getFloat(env, body, bodyClass, "getPosx");
		float y = getFloat(env, body, bodyClass, "getPosy");
		int col = (int) floorf(width / 2.0f + x * scale);
		int row = (int) floorf(height / 2.0f - y * scale);

		if (col >= 0 && col < width && row >= 0 && row < height) {
			png_bytep px = image + ((size_t) row * width + col) * 3;

			if (mode == 1) {
				ramp(getFloat(env, body, bodyClass, "getMass") * 100, minmass, maxmass, px);
			} else if (mode == 2) {
				float vx = getFloat(env, body, bodyClass, "getVelx");
				float vy = getFloat(env, body, bodyClass, "getVely");
				float vz = getFloat(env, body, bodyClass, "getVelz");

				ramp(vx * 100 * (vx * 100) + vy * 100 * (vy * 100) + vz * 100 * (vz * 100),
					minvel, maxvel, px);
			} else {
				px[0] = px[1] = px[2] = 255;
			}
		}
		(*env)->DeleteLocalRef(env, body);
	}
	snprintf(name, sizeof name, "Iter%d.png", (int) iter);
	if (writePng(name, width, height, image) != 0)
		fprintf(stderr, "createImage: could not write %s\n", name);
	free(image);
}
