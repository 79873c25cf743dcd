// Native side of com.privodex.Moldiv.others.JNICanvas: the compositing behind the save.
//
// LayoutSaveImageCreator hands over a canvas bitmap (background already painted), then one
// target image per slot (photo or shadow), each drawn over the canvas at a pixel position, and
// finally reads the canvas back as a new bitmap. A photo background picked by the user is kept
// here too, between the crop screen and the save.
//
// Pixels are read and written through the Java Bitmap API (getPixels, setPixels, createBitmap),
// so the library needs nothing but JNI. Colours are straight (non-premultiplied) ARGB, as
// getPixels returns them; a target is blended over the canvas with source-over.
#include <jni.h>

#include <cstdint>
#include <mutex>
#include <vector>

namespace {

struct Image {
    int width = 0;
    int height = 0;
    std::vector<uint32_t> pixels;

    bool empty() const { return width <= 0 || height <= 0 || pixels.empty(); }

    void clear() {
        width = 0;
        height = 0;
        std::vector<uint32_t>().swap(pixels);
    }
};

std::mutex lock;
Image canvas;
Image target;
Image photoBG;

// Copies the pixels of a Bitmap into image. Returns false (image left empty) on a null bitmap or
// a Java exception.
bool readBitmap(JNIEnv* env, jobject bitmap, Image& image) {
    image.clear();
    if (bitmap == nullptr) return false;

    jclass bitmapClass = env->GetObjectClass(bitmap);
    jmethodID getWidth = env->GetMethodID(bitmapClass, "getWidth", "()I");
    jmethodID getHeight = env->GetMethodID(bitmapClass, "getHeight", "()I");
    jmethodID getPixels = env->GetMethodID(bitmapClass, "getPixels", "([IIIIIII)V");
    if (getWidth == nullptr || getHeight == nullptr || getPixels == nullptr) return false;

    jint width = env->CallIntMethod(bitmap, getWidth);
    jint height = env->CallIntMethod(bitmap, getHeight);
    if (env->ExceptionCheck() || width <= 0 || height <= 0) return false;

    jintArray array = env->NewIntArray(width * height);
    if (array == nullptr) return false;
    env->CallVoidMethod(bitmap, getPixels, array, 0, width, 0, 0, width, height);
    if (env->ExceptionCheck()) {
        env->DeleteLocalRef(array);
        return false;
    }

    image.width = width;
    image.height = height;
    image.pixels.resize(static_cast<size_t>(width) * height);
    env->GetIntArrayRegion(array, 0, width * height, reinterpret_cast<jint*>(image.pixels.data()));
    env->DeleteLocalRef(array);
    env->DeleteLocalRef(bitmapClass);
    return true;
}

// A new mutable ARGB_8888 Bitmap holding the image, or null when the image is empty.
jobject createBitmap(JNIEnv* env, const Image& image) {
    if (image.empty()) return nullptr;

    jclass bitmapClass = env->FindClass("android/graphics/Bitmap");
    jclass configClass = env->FindClass("android/graphics/Bitmap$Config");
    if (bitmapClass == nullptr || configClass == nullptr) return nullptr;
    jfieldID argbField = env->GetStaticFieldID(configClass, "ARGB_8888", "Landroid/graphics/Bitmap$Config;");
    jobject argb = env->GetStaticObjectField(configClass, argbField);
    jmethodID create = env->GetStaticMethodID(bitmapClass, "createBitmap",
                                              "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;");
    jmethodID setPixels = env->GetMethodID(bitmapClass, "setPixels", "([IIIIIII)V");
    if (argb == nullptr || create == nullptr || setPixels == nullptr) return nullptr;

    jobject bitmap = env->CallStaticObjectMethod(bitmapClass, create, image.width, image.height, argb);
    if (env->ExceptionCheck() || bitmap == nullptr) return nullptr;

    jintArray array = env->NewIntArray(image.width * image.height);
    if (array == nullptr) return nullptr;
    env->SetIntArrayRegion(array, 0, image.width * image.height, reinterpret_cast<const jint*>(image.pixels.data()));
    env->CallVoidMethod(bitmap, setPixels, array, 0, image.width, 0, 0, image.width, image.height);
    env->DeleteLocalRef(array);
    if (env->ExceptionCheck()) return nullptr;
    return bitmap;
}

// Source-over of one straight-alpha pixel onto another.
inline uint32_t blend(uint32_t dst, uint32_t src) {
    uint32_t sa = src >> 24;
    if (sa == 0) return dst;
    if (sa == 255) return src;
    uint32_t da = dst >> 24;
    // alpha of the result, scaled by 255
    uint32_t dstWeight = da * (255 - sa);           // 0 .. 255*255
    uint32_t outA255 = sa * 255 + dstWeight;          // 255 * out alpha
    if (outA255 == 0) return 0;
    uint32_t result = ((outA255 + 127) / 255) << 24;
    for (int shift = 0; shift <= 16; shift += 8) {
        uint32_t sc = (src >> shift) & 0xFF;
        uint32_t dc = (dst >> shift) & 0xFF;
        uint32_t c = (sc * sa * 255 + dc * dstWeight + outA255 / 2) / outA255;
        if (c > 255) c = 255;
        result |= c << shift;
    }
    return result;
}

}  // namespace

extern "C" {

JNIEXPORT void JNICALL Java_com_privodex_Moldiv_others_JNICanvas_nativeSetCanvas(JNIEnv* env, jclass, jobject bitmap) {
    std::lock_guard<std::mutex> guard(lock);
    readBitmap(env, bitmap, canvas);
}

JNIEXPORT jobject JNICALL Java_com_privodex_Moldiv_others_JNICanvas_nativeGetCanvasBitmap(JNIEnv* env, jclass) {
    std::lock_guard<std::mutex> guard(lock);
    return createBitmap(env, canvas);
}

JNIEXPORT void JNICALL Java_com_privodex_Moldiv_others_JNICanvas_nativeClearCanvas(JNIEnv*, jclass) {
    std::lock_guard<std::mutex> guard(lock);
    canvas.clear();
}

JNIEXPORT void JNICALL Java_com_privodex_Moldiv_others_JNICanvas_nativeSetTargetImage(JNIEnv* env, jclass, jobject bitmap) {
    std::lock_guard<std::mutex> guard(lock);
    readBitmap(env, bitmap, target);
}

JNIEXPORT void JNICALL Java_com_privodex_Moldiv_others_JNICanvas_nativeClearTargetItem(JNIEnv*, jclass) {
    std::lock_guard<std::mutex> guard(lock);
    target.clear();
}

// Draws the target image over the canvas with its top-left corner at (x, y); the parts outside
// the canvas are dropped.
JNIEXPORT void JNICALL Java_com_privodex_Moldiv_others_JNICanvas_nativeDrawTargetImage(JNIEnv*, jclass, jint x, jint y) {
    std::lock_guard<std::mutex> guard(lock);
    if (canvas.empty() || target.empty()) return;

    int startX = x < 0 ? -x : 0;
    int startY = y < 0 ? -y : 0;
    int endX = target.width;
    int endY = target.height;
    if (x + endX > canvas.width) endX = canvas.width - x;
    if (y + endY > canvas.height) endY = canvas.height - y;

    for (int row = startY; row < endY; row++) {
        const uint32_t* src = target.pixels.data() + static_cast<size_t>(row) * target.width;
        uint32_t* dst = canvas.pixels.data() + static_cast<size_t>(row + y) * canvas.width + x;
        for (int col = startX; col < endX; col++) {
            dst[col] = blend(dst[col], src[col]);
        }
    }
}

JNIEXPORT void JNICALL Java_com_privodex_Moldiv_others_JNICanvas_nativeSetPhotoBGImage(JNIEnv* env, jclass, jobject bitmap) {
    std::lock_guard<std::mutex> guard(lock);
    readBitmap(env, bitmap, photoBG);
}

JNIEXPORT jobject JNICALL Java_com_privodex_Moldiv_others_JNICanvas_nativeGetPhotoBGImage(JNIEnv* env, jclass) {
    std::lock_guard<std::mutex> guard(lock);
    return createBitmap(env, photoBG);
}

JNIEXPORT void JNICALL Java_com_privodex_Moldiv_others_JNICanvas_nativeClearPhotoBGImage(JNIEnv*, jclass) {
    std::lock_guard<std::mutex> guard(lock);
    photoBG.clear();
}

}  // extern "C"
