/*
 * Engine stand-in: libRushRally2.so, in place of the native racing game (an engine is not
 * rebuilt). It holds one JNI function for each native method of the Java layer; each hands its
 * name and its arguments, boxed into an Object[], to engine.EngineRecorder.record, which keeps
 * them in order and prints them.
 */
#include <jni.h>
#include <stdarg.h>

static void record(JNIEnv *env, const char *name, int count, ...)
{
    jclass objectClass = (*env)->FindClass(env, "java/lang/Object");
    jobjectArray args = (*env)->NewObjectArray(env, count, objectClass, NULL);
    va_list ap;
    va_start(ap, count);
    for (int i = 0; i < count; i++)
        (*env)->SetObjectArrayElement(env, args, i, va_arg(ap, jobject));
    va_end(ap);
    jclass recorder = (*env)->FindClass(env, "engine/EngineRecorder");
    jmethodID method = (*env)->GetStaticMethodID(env, recorder, "record", "(Ljava/lang/String;[Ljava/lang/Object;)V");
    (*env)->CallStaticVoidMethod(env, recorder, method, (*env)->NewStringUTF(env, name), args);
}

static jobject box(JNIEnv *env, const char *className, const char *signature, ...)
{
    jclass boxClass = (*env)->FindClass(env, className);
    jmethodID valueOf = (*env)->GetStaticMethodID(env, boxClass, "valueOf", signature);
    va_list ap;
    va_start(ap, signature);
    jobject boxed = (*env)->CallStaticObjectMethodV(env, boxClass, valueOf, ap);
    va_end(ap);
    return boxed;
}

#define I(v) box(env, "java/lang/Integer", "(I)Ljava/lang/Integer;", (jint)(v))
#define Z(v) box(env, "java/lang/Boolean", "(Z)Ljava/lang/Boolean;", (jboolean)(v))
#define S jstring
#define O jobject

#define GP(name) JNIEXPORT void JNICALL Java_melratec_rusdk_rugoogleplay_RuGooglePlay_##name
#define LB(name) JNIEXPORT void JNICALL Java_melratec_rusdk_ruleaderboard_Leaderboards_##name
#define IAP(name) JNIEXPORT void JNICALL Java_melratec_rusdk_ruinapppurchases_GamePurchases_##name

/* RuGooglePlay */
GP(onInviteMessage)(JNIEnv *env, O self, jint type, S invId, S userName) { record(env, "RuGooglePlay.onInviteMessage", 3, I(type), invId, userName); }
GP(onRecieveData)(JNIEnv *env, O self, S id, jbyteArray data) { record(env, "RuGooglePlay.onRecieveData", 2, id, data); }
GP(onMatchEvent)(JNIEnv *env, O self, jint evt, S roomId) { record(env, "RuGooglePlay.onMatchEvent", 2, I(evt), roomId); }
GP(onPlayerEvent)(JNIEnv *env, O self, S id, jboolean connected) { record(env, "RuGooglePlay.onPlayerEvent", 2, id, Z(connected)); }
GP(onRequestFriendsSuccess)(JNIEnv *env, O self, jobjectArray users) { record(env, "RuGooglePlay.onRequestFriendsSuccess", 1, users); }
GP(onRequestFriendsFailure)(JNIEnv *env, O self, S error) { record(env, "RuGooglePlay.onRequestFriendsFailure", 1, error); }
GP(onRequestUserSuccess)(JNIEnv *env, O self, O user) { record(env, "RuGooglePlay.onRequestUserSuccess", 1, user); }
GP(onRequestUserFailure)(JNIEnv *env, O self, S error) { record(env, "RuGooglePlay.onRequestUserFailure", 1, error); }
GP(onSignInResult)(JNIEnv *env, O self, jboolean success) { record(env, "RuGooglePlay.onSignInResult", 1, Z(success)); }
GP(onSignOutResult)(JNIEnv *env, O self) { record(env, "RuGooglePlay.onSignOutResult", 0); }
GP(onLAR)(JNIEnv *env, O self, jint reason) { record(env, "RuGooglePlay.onLAR", 1, I(reason)); }
GP(onLAW)(JNIEnv *env, O self, jint reason) { record(env, "RuGooglePlay.onLAW", 1, I(reason)); }
GP(onLDNA)(JNIEnv *env, O self, jint reason) { record(env, "RuGooglePlay.onLDNA", 1, I(reason)); }

/* Leaderboards */
LB(onLeaderboardSetScoresSuccess)(JNIEnv *env, O self, S userIdType, S userId, jobjectArray scoreIds) { record(env, "Leaderboards.onLeaderboardSetScoresSuccess", 3, userIdType, userId, scoreIds); }
LB(onLeaderboardSetScoresFailure)(JNIEnv *env, O self, S userIdType, S userId) { record(env, "Leaderboards.onLeaderboardSetScoresFailure", 2, userIdType, userId); }
LB(onLeaderboardGetScoresSuccess)(JNIEnv *env, O self, S userIdType, jobjectArray users) { record(env, "Leaderboards.onLeaderboardGetScoresSuccess", 2, userIdType, users); }
LB(onLeaderboardGetScoresFailure)(JNIEnv *env, O self) { record(env, "Leaderboards.onLeaderboardGetScoresFailure", 0); }
LB(onLeaderboardGetAttachmentSuccess)(JNIEnv *env, O self, S userIdType, S userId, S scoreIdType, O attachment) { record(env, "Leaderboards.onLeaderboardGetAttachmentSuccess", 4, userIdType, userId, scoreIdType, attachment); }
LB(onLeaderboardGetAttachmentFailure)(JNIEnv *env, O self, S userIdType, S userId, S scoreIdType) { record(env, "Leaderboards.onLeaderboardGetAttachmentFailure", 3, userIdType, userId, scoreIdType); }
LB(onLeaderboardGetScoreRankingSuccess)(JNIEnv *env, O self, S userIdType, S userId, S scoreIdType, jint rank) { record(env, "Leaderboards.onLeaderboardGetScoreRankingSuccess", 4, userIdType, userId, scoreIdType, I(rank)); }
LB(onLeaderboardGetScoreRankingFailure)(JNIEnv *env, O self, S userIdType, S userId, S scoreIdType) { record(env, "Leaderboards.onLeaderboardGetScoreRankingFailure", 3, userIdType, userId, scoreIdType); }
LB(onLeaderboardGetScoresForLeaderboardSuccess)(JNIEnv *env, O self, jobjectArray users) { record(env, "Leaderboards.onLeaderboardGetScoresForLeaderboardSuccess", 1, users); }
LB(onLeaderboardGetScoresForLeaderboardFailure)(JNIEnv *env, O self) { record(env, "Leaderboards.onLeaderboardGetScoresForLeaderboardFailure", 0); }

/* GamePurchases */
IAP(onInAppPurchaseUpdate)(JNIEnv *env, O self, jboolean purchased, S sku) { record(env, "GamePurchases.onInAppPurchaseUpdate", 2, Z(purchased), sku); }
IAP(onInAppPurchaseUpdateInventoryItem)(JNIEnv *env, O self, S sku, S title, S price, jboolean purchased) { record(env, "GamePurchases.onInAppPurchaseUpdateInventoryItem", 4, sku, title, price, Z(purchased)); }
IAP(onInAppPurchaseUpdateInventoryItemLeavePurchase)(JNIEnv *env, O self, S sku, S title, S price) { record(env, "GamePurchases.onInAppPurchaseUpdateInventoryItemLeavePurchase", 3, sku, title, price); }
IAP(onInAppPurchaseFinishInventory)(JNIEnv *env, O self) { record(env, "GamePurchases.onInAppPurchaseFinishInventory", 0); }
IAP(onInAppPurchaseResult)(JNIEnv *env, O self, jboolean purchased, S sku) { record(env, "GamePurchases.onInAppPurchaseResult", 2, Z(purchased), sku); }

/* RuChartBoost (a static native) */
JNIEXPORT void JNICALL Java_melratec_rusdk_ruchartboost_RuChartBoost_onCompletedVideo(JNIEnv *env, jclass cls) { record(env, "RuChartBoost.onCompletedVideo", 0); }
