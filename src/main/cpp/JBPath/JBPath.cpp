// Native side of com.privodex.lib.engine.JBPath: polygon clip, offset and hole removal with
// Clipper (Debian libpolyclipping). The Java side adds polygons (subject or clip) as float
// arrays scaled by its float precision, runs one operation, reads the result polygons and clears.
// The state is global: one add/operate/read sequence at a time (the Java side says so).

#include <jni.h>
#include <cmath>
#include <mutex>
#include <polyclipping/clipper.hpp>

using namespace ClipperLib;

static Paths subjectPaths;
static Paths clipPaths;
static Paths resultPaths;
static std::mutex stateMutex;

static cInt toClipper(float value, float precision) {
    return (cInt) llround((double) value * (double) precision);
}

// Codes as JBPath.pathFillRuleConverter sends them: 0 EvenOdd, 1 NonZero, 2 Negative, 3 Positive.
static PolyFillType fillType(jint code) {
    switch (code) {
        case 1: return pftNonZero;
        case 2: return pftNegative;
        case 3: return pftPositive;
        default: return pftEvenOdd;
    }
}

// 0 Square, 1 Round, 2 Miter (JBPath.pathJoinTypeConverter).
static JoinType joinType(jint code) {
    switch (code) {
        case 1: return jtRound;
        case 2: return jtMiter;
        default: return jtSquare;
    }
}

extern "C" {

JNIEXPORT void JNICALL Java_com_privodex_lib_engine_JBPath_nativeAddPolygon(
        JNIEnv *env, jclass, jboolean subject, jfloatArray pointsX, jfloatArray pointsY, jfloat precision) {
    jsize count = env->GetArrayLength(pointsX);
    jsize countY = env->GetArrayLength(pointsY);
    if (countY < count) count = countY;

    jfloat *xs = env->GetFloatArrayElements(pointsX, nullptr);
    jfloat *ys = env->GetFloatArrayElements(pointsY, nullptr);
    Path path;
    path.reserve(count);
    for (jsize i = 0; i < count; i++) {
        path.push_back(IntPoint(toClipper(xs[i], precision), toClipper(ys[i], precision)));
    }
    env->ReleaseFloatArrayElements(pointsX, xs, JNI_ABORT);
    env->ReleaseFloatArrayElements(pointsY, ys, JNI_ABORT);

    std::lock_guard<std::mutex> lock(stateMutex);
    (subject ? subjectPaths : clipPaths).push_back(path);
}

// clipType: 0 Intersection, 1 Difference.
JNIEXPORT void JNICALL Java_com_privodex_lib_engine_JBPath_nativeClipPath(
        JNIEnv *, jclass, jint clipType, jint subjectFillRule, jint clipFillRule) {
    std::lock_guard<std::mutex> lock(stateMutex);
    Clipper clipper;
    clipper.AddPaths(subjectPaths, ptSubject, true);
    clipper.AddPaths(clipPaths, ptClip, true);
    resultPaths.clear();
    clipper.Execute(clipType == 1 ? ctDifference : ctIntersection, resultPaths,
                    fillType(subjectFillRule), fillType(clipFillRule));
}

// Every polygon JBPath sends is closed, so it is offset as a filled polygon (etClosedPolygon);
// the end type only applies to open lines, which JBPath never sends. Negative delta shrinks.
JNIEXPORT void JNICALL Java_com_privodex_lib_engine_JBPath_nativeOffsetPath(
        JNIEnv *, jclass, jfloat delta, jint jointType, jint, jfloat miterLimit, jfloat precision) {
    std::lock_guard<std::mutex> lock(stateMutex);
    ClipperOffset offset(miterLimit, 0.25 * precision);
    offset.AddPaths(subjectPaths, joinType(jointType), etClosedPolygon);
    resultPaths.clear();
    offset.Execute(resultPaths, (double) delta * (double) precision);
}

JNIEXPORT void JNICALL Java_com_privodex_lib_engine_JBPath_nativeClear(JNIEnv *, jclass) {
    std::lock_guard<std::mutex> lock(stateMutex);
    subjectPaths.clear();
    clipPaths.clear();
    resultPaths.clear();
}

// Merges the subject polygons (non-zero) and keeps only the outer contours, dropping holes.
JNIEXPORT void JNICALL Java_com_privodex_lib_engine_JBPath_nativeRemoveHoleFromPath(JNIEnv *, jclass) {
    std::lock_guard<std::mutex> lock(stateMutex);
    Clipper clipper;
    clipper.AddPaths(subjectPaths, ptSubject, true);
    PolyTree tree;
    clipper.Execute(ctUnion, tree, pftNonZero, pftNonZero);
    resultPaths.clear();
    for (int i = 0; i < tree.ChildCount(); i++) {
        resultPaths.push_back(tree.Childs[i]->Contour);
    }
}

JNIEXPORT jint JNICALL Java_com_privodex_lib_engine_JBPath_nativeGetResultNumberOfPolygon(JNIEnv *, jclass) {
    std::lock_guard<std::mutex> lock(stateMutex);
    return (jint) resultPaths.size();
}

JNIEXPORT jint JNICALL Java_com_privodex_lib_engine_JBPath_nativeGetResultNumberOfPointsInPolygon(
        JNIEnv *, jclass, jint subpath) {
    std::lock_guard<std::mutex> lock(stateMutex);
    if (subpath < 0 || (size_t) subpath >= resultPaths.size()) return 0;
    return (jint) resultPaths[subpath].size();
}

JNIEXPORT void JNICALL Java_com_privodex_lib_engine_JBPath_nativeGetResultPolygon(
        JNIEnv *env, jclass, jint n, jfloatArray retX, jfloatArray retY, jfloat precision) {
    std::lock_guard<std::mutex> lock(stateMutex);
    if (n < 0 || (size_t) n >= resultPaths.size()) return;
    const Path &path = resultPaths[n];
    jsize count = env->GetArrayLength(retX);
    if ((size_t) count > path.size()) count = (jsize) path.size();
    jfloat *xs = env->GetFloatArrayElements(retX, nullptr);
    jfloat *ys = env->GetFloatArrayElements(retY, nullptr);
    for (jsize i = 0; i < count; i++) {
        xs[i] = (jfloat) ((double) path[i].X / precision);
        ys[i] = (jfloat) ((double) path[i].Y / precision);
    }
    env->ReleaseFloatArrayElements(retX, xs, 0);
    env->ReleaseFloatArrayElements(retY, ys, 0);
}

}
