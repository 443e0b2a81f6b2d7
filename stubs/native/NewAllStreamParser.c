/*
 * Stand-in for the native client library NewAllStreamParser (libNewAllStreamParser.so, loaded by
 * com.utils.LoginInfo), which no registry serves: only the natives LoginInfo calls, CLTCreateClient, CLTLoginEx
 * and CLTDestroyClient. Each client handle is a com.Player.Core.PlayerClient of the Java stand-in, so a login is
 * checked by the same in-process server (StandInServer: the addresses it serves, its accounts) and its results and
 * error codes are that stand-in's. Built by the pom with gcc into target/native.
 */
#include <jni.h>
#include <stdlib.h>

/* Handle h is clients[h - 1]: the client and the server address it was created for. */
static struct client {
	jobject pc;
	jstring host;
	jint port;
} *clients;
static jint count;

/* A new client for host:port; returns its handle (> 0), -1 when none can be made. */
JNIEXPORT jint JNICALL Java_com_utils_LoginInfo_CLTCreateClient(JNIEnv *env, jclass cls, jstring host, jint port)
{
	jclass pcCls = (*env)->FindClass(env, "com/Player/Core/PlayerClient");
	jobject pc;
	struct client *grown;
	jint h = -1;

	if (pcCls == NULL || (pc = (*env)->NewObject(env, pcCls, (*env)->GetMethodID(env, pcCls, "<init>", "()V"))) == NULL)
		return -1;
	(*env)->MonitorEnter(env, cls);
	if ((grown = realloc(clients, (count + 1) * sizeof *clients)) != NULL) {
		clients = grown;
		clients[count].pc = (*env)->NewGlobalRef(env, pc);
		clients[count].host = (*env)->NewGlobalRef(env, host);
		clients[count].port = port;
		h = ++count;
	}
	(*env)->MonitorExit(env, cls);
	return h;
}

/* Releases handle h: its client logs out and the handle no longer logs in. Returns 0, -1 for an unknown handle. */
JNIEXPORT jint JNICALL Java_com_utils_LoginInfo_CLTDestroyClient(JNIEnv *env, jclass cls, jint h)
{
	jobject pc = NULL;

	(*env)->MonitorEnter(env, cls);
	if (h > 0 && h <= count && (pc = clients[h - 1].pc) != NULL) {
		clients[h - 1].pc = NULL;
		(*env)->DeleteGlobalRef(env, clients[h - 1].host);
	}
	(*env)->MonitorExit(env, cls);
	if (pc == NULL)
		return -1;
	(*env)->CallVoidMethod(env, pc, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, pc), "RealseClient", "()V"));
	(*env)->DeleteGlobalRef(env, pc);
	return 0;
}

/*
 * Logs the client in with user and password (InitParam + LoginEx on its PlayerClient). Returns LoginEx's result:
 * > 0 logged in, and back then holds the account's global rights (iUserPopNum, ucUserPopTable); else -1 (the
 * client's GetLastErrorEx tells why: 2 address not served, 101 unknown user, 102 wrong password).
 */
JNIEXPORT jint JNICALL Java_com_utils_LoginInfo_CLTLoginEx(JNIEnv *env, jclass cls, jint h, jstring user,
		jstring password, jstring domain, jobject param, jobject back)
{
	jobject pc, host = NULL;
	jclass pcCls, backCls;
	jmethodID check;
	jint ret, port = 0, n = 0, pop;
	jbyte pops[128];
	jbyteArray table;

	(*env)->MonitorEnter(env, cls);
	pc = h > 0 && h <= count ? clients[h - 1].pc : NULL;
	if (pc != NULL) {
		host = clients[h - 1].host;
		port = clients[h - 1].port;
	}
	(*env)->MonitorExit(env, cls);
	if (pc == NULL)
		return -1;
	pcCls = (*env)->GetObjectClass(env, pc);
	(*env)->CallVoidMethod(env, pc, (*env)->GetMethodID(env, pcCls, "InitParam",
			"(Ljava/lang/String;ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Lcom/Player/Source/TLoginParam;)V"),
			host, port, user, password, (*env)->NewStringUTF(env, ""), param);
	ret = (*env)->CallIntMethod(env, pc, (*env)->GetMethodID(env, pcCls, "LoginEx", "()I"));
	if (ret <= 0 || back == NULL)
		return ret;
	/* Rights are byte codes: ask the session for each one. */
	check = (*env)->GetMethodID(env, pcCls, "CheckPoporNot", "(Lcom/Player/Source/TFileListNode;I)I");
	for (pop = 1; pop < 128; pop++)
		if ((*env)->CallIntMethod(env, pc, check, NULL, pop) > 0)
			pops[n++] = (jbyte) pop;
	table = (*env)->NewByteArray(env, n);
	(*env)->SetByteArrayRegion(env, table, 0, n, pops);
	backCls = (*env)->GetObjectClass(env, back);
	(*env)->SetIntField(env, back, (*env)->GetFieldID(env, backCls, "iUserPopNum", "I"), n);
	(*env)->SetObjectField(env, back, (*env)->GetFieldID(env, backCls, "ucUserPopTable", "[B"), table);
	return ret;
}
