/*
 * Stand-in for the native detector library native_005_shigoto4_demo, which can't be had here.
 * It does not find the board: it only reads the brightness of the frame's Y plane. A dark frame
 * finds nothing; any other frame is taken as the board in place, with an identity pose and four
 * readings from the mean brightness of the plane's four consecutive parts.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_jp_gr_java_1conf_KugiYoshiLab_KugiMegane_Shigoto4Demo_KugiMeganeShigoto4DemoActivity_calculate(
	JNIEnv *env, jobject self, jbyteArray frame, jint width, jint height, jint centerX, jint centerY, jfloatArray poseValues)
{
	jsize count = (*env)->GetArrayLength(env, frame);
	if ((jlong) width * height < count) { count = width * height; }
	if (count < 4) { return 0; }
	jsize part = count / 4;
	double sums[4] = {0, 0, 0, 0};
	double total = 0;
	jbyte *bytes = (*env)->GetByteArrayElements(env, frame, NULL);
	for (jsize i = 0; i < count; i++) {
		unsigned char value = (unsigned char) bytes[i];
		total += value;
		if (i < part * 4) { sums[i / part] += value; }
	}
	(*env)->ReleaseByteArrayElements(env, frame, bytes, JNI_ABORT);

	// 暗い画像では何も見つからない
	if (total / count < 16) { return 0; }

	jfloat pose[12] = {1, 0, 0, 1, 0, 0, 0, 0};
	for (int k = 0; k < 4; k++) {
		pose[8 + k] = (jfloat) ((sums[k] / part - 128) / 16);
	}
	(*env)->SetFloatArrayRegion(env, poseValues, 0, 12, pose);
	return 2;
}
