/*
 * bps: the app's eD2k search engine behind bps.search.BpsCoreSearch.
 * It reads the server list asset (one ed2k://|server|HOST|PORT|/ link a line), sends a UDP global
 * search for the keyword to every server at PORT+4, and a receive thread hands each file found in
 * the answers to BpsCoreSearch.searchResult(md4, name, size, res, url).
 */
#include <jni.h>
#include <pthread.h>
#include <poll.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <netdb.h>
#include <netinet/in.h>
#include <sys/socket.h>

#define SERVER_LIST "serverlist.txt"
#define MAX_SERVERS 64
#define OP_EDONKEYPROT 0xE3
#define OP_GLOBSEARCHREQ 0x98
#define OP_GLOBSEARCHRES 0x99
#define FT_FILENAME 0x01
#define FT_FILESIZE 0x02
#define FT_SOURCES 0x15
#define TAGTYPE_STRING 0x02
#define TAGTYPE_UINT32 0x03

typedef struct BpsState {
	JavaVM *vm;
	jobject obj;
	jmethodID onResult;
	int sock;
	volatile int running;
	int started;
	pthread_t thread;
	int nServers;
	struct sockaddr_in servers[MAX_SERVERS];
	struct BpsState *next;
} BpsState;

static BpsState *states = NULL;
static pthread_mutex_t statesLock = PTHREAD_MUTEX_INITIALIZER;

/* the state that create() made for this BpsCoreSearch object */
static BpsState *findState(JNIEnv *env, jobject thiz) {
	BpsState *s;
	pthread_mutex_lock(&statesLock);
	for (s = states; s != NULL; s = s->next)
		if ((*env)->IsSameObject(env, s->obj, thiz))
			break;
	pthread_mutex_unlock(&statesLock);
	return s;
}

static unsigned int le16(const unsigned char *p) {
	return p[0] | (p[1] << 8);
}

static unsigned int le32(const unsigned char *p) {
	return p[0] | (p[1] << 8) | (p[2] << 16) | ((unsigned int) p[3] << 24);
}

static void readableSize(unsigned int bytes, char *out, size_t n) {
	static const char *units[] = { "B", "KB", "MB", "GB" };
	double v = bytes;
	int i = 0;
	while (v >= 1024 && i < 3) {
		v /= 1024;
		i++;
	}
	snprintf(out, n, "%.2f %s", v, units[i]);
}

/* parses one search answer and reports every file in it; stops at anything malformed */
static void parseAnswer(JNIEnv *env, BpsState *s, const unsigned char *p, int len) {
	int pos = 2;
	if (len < 2 || p[0] != OP_EDONKEYPROT || p[1] != OP_GLOBSEARCHRES)
		return;
	while (pos + 26 <= len) {
		char md4[33], name[1024] = "", size[32], url[1200];
		unsigned int bytes = 0, sources = 0, nTags, t, i;
		for (i = 0; i < 16; i++)
			sprintf(md4 + i * 2, "%02X", p[pos + i]);
		nTags = le32(p + pos + 22);
		pos += 26;
		for (t = 0; t < nTags; t++) {
			unsigned int type, id, v;
			if (pos + 4 > len || le16(p + pos + 1) != 1)
				return;
			type = p[pos];
			id = p[pos + 3];
			pos += 4;
			if (type == TAGTYPE_STRING) {
				if (pos + 2 > len || pos + 2 + (int) le16(p + pos) > len)
					return;
				v = le16(p + pos);
				if (id == FT_FILENAME && v < sizeof(name)) {
					memcpy(name, p + pos + 2, v);
					name[v] = 0;
				}
				pos += 2 + v;
			} else if (type == TAGTYPE_UINT32) {
				if (pos + 4 > len)
					return;
				v = le32(p + pos);
				if (id == FT_FILESIZE)
					bytes = v;
				else if (id == FT_SOURCES)
					sources = v;
				pos += 4;
			} else {
				return;
			}
		}
		readableSize(bytes, size, sizeof(size));
		snprintf(url, sizeof(url), "ed2k://|file|%s|%u|%s|/", name, bytes, md4);
		jstring jMd4 = (*env)->NewStringUTF(env, md4);
		jstring jName = (*env)->NewStringUTF(env, name);
		jstring jSize = (*env)->NewStringUTF(env, size);
		jstring jUrl = (*env)->NewStringUTF(env, url);
		(*env)->CallVoidMethod(env, s->obj, s->onResult, jMd4, jName, jSize, (jint) sources, jUrl);
		if ((*env)->ExceptionCheck(env)) {
			(*env)->ExceptionDescribe(env);
			(*env)->ExceptionClear(env);
		}
		(*env)->DeleteLocalRef(env, jMd4);
		(*env)->DeleteLocalRef(env, jName);
		(*env)->DeleteLocalRef(env, jSize);
		(*env)->DeleteLocalRef(env, jUrl);
	}
}

static void *receiveThread(void *arg) {
	BpsState *s = (BpsState *) arg;
	JNIEnv *env;
	unsigned char buf[65536];
	if ((*s->vm)->AttachCurrentThread(s->vm, (void **) &env, NULL) != JNI_OK)
		return NULL;
	while (s->running) {
		struct pollfd pfd = { s->sock, POLLIN, 0 };
		if (poll(&pfd, 1, 200) <= 0)
			continue;
		int n = recv(s->sock, buf, sizeof(buf), 0);
		if (n > 0)
			parseAnswer(env, s, buf, n);
	}
	(*s->vm)->DetachCurrentThread(s->vm);
	return NULL;
}

JNIEXPORT jlong JNICALL Java_bps_search_BpsCoreSearch_create(JNIEnv *env, jobject thiz, jobject objSearch) {
	BpsState *s = calloc(1, sizeof(BpsState));
	(*env)->GetJavaVM(env, &s->vm);
	s->obj = (*env)->NewGlobalRef(env, objSearch);
	s->onResult = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, objSearch), "searchResult",
			"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ILjava/lang/String;)V");
	s->sock = -1;
	pthread_mutex_lock(&statesLock);
	s->next = states;
	states = s;
	pthread_mutex_unlock(&statesLock);
	return (jlong) (intptr_t) s;
}

JNIEXPORT void JNICALL Java_bps_search_BpsCoreSearch_initServerList(JNIEnv *env, jobject thiz, jobject am) {
	BpsState *s = findState(env, thiz);
	char text[8192];
	int len = 0, n;
	if (s == NULL)
		return;
	jmethodID open = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, am), "open",
			"(Ljava/lang/String;)Ljava/io/InputStream;");
	jstring name = (*env)->NewStringUTF(env, SERVER_LIST);
	jobject in = (*env)->CallObjectMethod(env, am, open, name);
	if ((*env)->ExceptionCheck(env) || in == NULL) {
		(*env)->ExceptionClear(env);
		return;
	}
	jclass inClass = (*env)->GetObjectClass(env, in);
	jmethodID read = (*env)->GetMethodID(env, inClass, "read", "([B)I");
	jbyteArray chunk = (*env)->NewByteArray(env, 1024);
	while (len < (int) sizeof(text) - 1) {
		n = (*env)->CallIntMethod(env, in, read, chunk);
		if ((*env)->ExceptionCheck(env)) {
			(*env)->ExceptionClear(env);
			break;
		}
		if (n <= 0)
			break;
		if (n > (int) sizeof(text) - 1 - len)
			n = sizeof(text) - 1 - len;
		(*env)->GetByteArrayRegion(env, chunk, 0, n, (jbyte *) text + len);
		len += n;
	}
	text[len] = 0;
	(*env)->CallVoidMethod(env, in, (*env)->GetMethodID(env, inClass, "close", "()V"));
	(*env)->ExceptionClear(env);

	s->nServers = 0;
	for (char *line = strtok(text, "\r\n"); line != NULL && s->nServers < MAX_SERVERS; line = strtok(NULL, "\r\n")) {
		char host[256], service[16];
		int port;
		struct addrinfo hints, *res;
		if (sscanf(line, "ed2k://|server|%255[^|]|%d|", host, &port) != 2)
			continue;
		memset(&hints, 0, sizeof(hints));
		hints.ai_family = AF_INET;
		hints.ai_socktype = SOCK_DGRAM;
		snprintf(service, sizeof(service), "%d", port + 4);
		if (getaddrinfo(host, service, &hints, &res) != 0)
			continue;
		memcpy(&s->servers[s->nServers++], res->ai_addr, sizeof(struct sockaddr_in));
		freeaddrinfo(res);
	}
}

JNIEXPORT void JNICALL Java_bps_search_BpsCoreSearch_startSearch(JNIEnv *env, jobject thiz, jstring keyword, jint type) {
	BpsState *s = findState(env, thiz);
	unsigned char packet[1024];
	if (s == NULL)
		return;
	const char *kw = (*env)->GetStringUTFChars(env, keyword, NULL);
	size_t n = strlen(kw);
	if (n > sizeof(packet) - 5)
		n = sizeof(packet) - 5;
	packet[0] = OP_EDONKEYPROT;
	packet[1] = OP_GLOBSEARCHREQ;
	packet[2] = 0x01;
	packet[3] = n & 0xFF;
	packet[4] = (n >> 8) & 0xFF;
	memcpy(packet + 5, kw, n);
	(*env)->ReleaseStringUTFChars(env, keyword, kw);

	if (s->sock < 0)
		s->sock = socket(AF_INET, SOCK_DGRAM, 0);
	for (int i = 0; i < s->nServers; i++)
		sendto(s->sock, packet, n + 5, 0, (struct sockaddr *) &s->servers[i], sizeof(struct sockaddr_in));
	if (!s->started) {
		s->running = 1;
		s->started = pthread_create(&s->thread, NULL, receiveThread, s) == 0;
	}
}

JNIEXPORT void JNICALL Java_bps_search_BpsCoreSearch_destory(JNIEnv *env, jobject thiz, jlong ret) {
	BpsState *s = (BpsState *) (intptr_t) ret, **p;
	if (s == NULL)
		return;
	pthread_mutex_lock(&statesLock);
	for (p = &states; *p != NULL; p = &(*p)->next)
		if (*p == s) {
			*p = s->next;
			break;
		}
	pthread_mutex_unlock(&statesLock);
	s->running = 0;
	if (s->started)
		pthread_join(s->thread, NULL);
	if (s->sock >= 0)
		close(s->sock);
	(*env)->DeleteGlobalRef(env, s->obj);
	free(s);
}
