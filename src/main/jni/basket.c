/*
 * Native part of com.privalor.basket.math.Matrix.
 * A matrix is 16 floats in a direct native-order buffer, column-major (m[col*4+row]).
 * Every push and multiWith post-multiplies: m = m x new. Angles are in degrees.
 */
#include <jni.h>
#include <math.h>
#include <string.h>

#define M(buf) ((float *)(*env)->GetDirectBufferAddress(env, (buf)))

static const float DEG = 3.14159265358979323846f / 180.0f;

JNIEXPORT void JNICALL Java_com_privalor_basket_math_Matrix_nativeClassInit(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_com_privalor_basket_math_Matrix_nativeLoadIdentity(JNIEnv *env, jclass cls, jobject buf)
{
	float *m = M(buf);
	memset(m, 0, 16 * sizeof(float));
	m[0] = m[5] = m[10] = m[15] = 1.0f;
}

JNIEXPORT void JNICALL Java_com_privalor_basket_math_Matrix_nativeCopy(JNIEnv *env, jclass cls, jobject dst, jobject src)
{
	memmove(M(dst), M(src), 16 * sizeof(float));
}

/* a = a x b */
JNIEXPORT void JNICALL Java_com_privalor_basket_math_Matrix_nativeMultiWith(JNIEnv *env, jclass cls, jobject abuf, jobject bbuf)
{
	float *a = M(abuf), *b = M(bbuf), r[16];
	int col, row, k;
	for (col = 0; col < 4; col++)
		for (row = 0; row < 4; row++) {
			float s = 0.0f;
			for (k = 0; k < 4; k++)
				s += a[k * 4 + row] * b[col * 4 + k];
			r[col * 4 + row] = s;
		}
	memcpy(a, r, sizeof(r));
}

/* m = m x translate(x, y) */
JNIEXPORT void JNICALL Java_com_privalor_basket_math_Matrix_nativePushTranslate2D(JNIEnv *env, jclass cls, jobject buf, jfloat x, jfloat y)
{
	float *m = M(buf);
	int row;
	for (row = 0; row < 4; row++)
		m[12 + row] += x * m[row] + y * m[4 + row];
}

/* m = m x rotate(r): col0' = cos*col0 - sin*col1, col1' = sin*col0 + cos*col1 */
JNIEXPORT void JNICALL Java_com_privalor_basket_math_Matrix_nativePushRotation2D(JNIEnv *env, jclass cls, jobject buf, jfloat r)
{
	float *m = M(buf);
	float c = cosf(r * DEG), s = sinf(r * DEG);
	int row;
	for (row = 0; row < 4; row++) {
		float c0 = m[row], c1 = m[4 + row];
		m[row] = c * c0 - s * c1;
		m[4 + row] = s * c0 + c * c1;
	}
}

/* m = m x scale(x, y, 1) */
JNIEXPORT void JNICALL Java_com_privalor_basket_math_Matrix_nativePushScale2D(JNIEnv *env, jclass cls, jobject buf, jfloat x, jfloat y)
{
	float *m = M(buf);
	int row;
	for (row = 0; row < 4; row++) {
		m[row] *= x;
		m[4 + row] *= y;
	}
}

/* Maps [cx-w/2, cx+w/2] to [-1, 1] and [cy-h/2, cy+h/2] to [1, -1] (y grows downward). */
JNIEXPORT void JNICALL Java_com_privalor_basket_math_Matrix_nativeLoadOrtho2D(JNIEnv *env, jclass cls, jobject buf, jfloat cx, jfloat cy, jfloat w, jfloat h)
{
	float *m = M(buf);
	memset(m, 0, 16 * sizeof(float));
	m[0] = 2.0f / w;
	m[5] = -2.0f / h;
	m[10] = -1.0f;
	m[12] = -2.0f * cx / w;
	m[13] = 2.0f * cy / h;
	m[15] = 1.0f;
}

/* Rotation matrix of the quaternion (c; x, y, z), written row by row into all 16 floats. */
JNIEXPORT void JNICALL Java_com_privalor_basket_math_Matrix_nativeWriteMatrixFromQuaternion(JNIEnv *env, jobject self, jobject buf, jfloat c, jfloat x, jfloat y, jfloat z)
{
	float *m = M(buf);
	m[0] = 1.0f - 2.0f * (y * y + z * z);
	m[1] = 2.0f * (x * y - c * z);
	m[2] = 2.0f * (x * z + c * y);
	m[3] = 0.0f;
	m[4] = 2.0f * (x * y + c * z);
	m[5] = 1.0f - 2.0f * (x * x + z * z);
	m[6] = 2.0f * (y * z - c * x);
	m[7] = 0.0f;
	m[8] = 2.0f * (x * z - c * y);
	m[9] = 2.0f * (y * z + c * x);
	m[10] = 1.0f - 2.0f * (x * x + y * y);
	m[11] = 0.0f;
	m[12] = m[13] = m[14] = 0.0f;
	m[15] = 1.0f;
}
