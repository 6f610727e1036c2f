/* Stand-in for libhev-socks5-tunnel (the tun2socks library behind hev.htproxy.TProxyService).
 * JNI for TProxyStartService/StopService/IsRunning/GetStats: checks the YAML config, then a
 * thread reads packets from the tunnel descriptor and counts them; the stats are those counters. */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <fcntl.h>
#include <poll.h>

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static pthread_t worker;
static volatile int running, quit;
static int tun_fd = -1, mtu = 1500;
static volatile long long tx_packets, tx_bytes, rx_packets, rx_bytes;

static void *pump(void *arg) {
    char *buf = malloc(mtu + 4);
    struct pollfd p = { .fd = tun_fd, .events = POLLIN };
    while (!quit && buf) {
        int r = poll(&p, 1, 100);
        if (r < 0) break;
        if (r == 0) continue;
        ssize_t n = read(tun_fd, buf, mtu + 4);
        if (n <= 0) break;               /* peer closed or error: the tunnel is gone */
        __atomic_add_fetch(&tx_packets, 1, __ATOMIC_RELAXED);
        __atomic_add_fetch(&tx_bytes, n, __ATOMIC_RELAXED);
    }
    free(buf);
    running = 0;
    return NULL;
}

/* Reads the YAML: it must have a socks5 section with a port; tunnel.mtu sizes the reads. */
static int read_config(const char *path) {
    FILE *f = fopen(path, "r");
    if (!f) return 0;
    char line[512], section[64] = "";
    int port = 0;
    mtu = 1500;
    while (fgets(line, sizeof line, f)) {
        if (line[0] != ' ' && line[0] != '#' && strchr(line, ':')) {
            sscanf(line, "%63[^:]", section);
            continue;
        }
        int v;
        if (!strcmp(section, "tunnel") && sscanf(line, " mtu: %d", &v) == 1 && v > 0 && v < 65536) mtu = v;
        if (!strcmp(section, "socks5") && sscanf(line, " port: %d", &v) == 1) port = v;
    }
    fclose(f);
    return port > 0 && port < 65536;
}

static void stop(void) {
    if (tun_fd < 0) return;
    quit = 1;
    pthread_join(worker, NULL);
    close(tun_fd);
    tun_fd = -1;
    running = 0;
}

JNIEXPORT jboolean JNICALL Java_hev_htproxy_TProxyService_TProxyStartService(JNIEnv *env, jclass c, jstring jpath, jint fd) {
    if (!jpath) return JNI_FALSE;
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    int ok = read_config(path);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    if (!ok || fcntl(fd, F_GETFD) < 0) return JNI_FALSE;
    pthread_mutex_lock(&mu);
    stop();
    tun_fd = dup(fd);                    /* the caller may close its descriptor afterwards */
    ok = tun_fd >= 0;
    if (ok) {
        tx_packets = tx_bytes = rx_packets = rx_bytes = 0;
        quit = 0;
        running = 1;
        if (pthread_create(&worker, NULL, pump, NULL)) { close(tun_fd); tun_fd = -1; running = 0; ok = 0; }
    }
    pthread_mutex_unlock(&mu);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_hev_htproxy_TProxyService_TProxyStopService(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&mu);
    int was = tun_fd >= 0;
    stop();
    pthread_mutex_unlock(&mu);
    return was ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_hev_htproxy_TProxyService_TProxyIsRunning(JNIEnv *env, jclass c) {
    return running ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jlongArray JNICALL Java_hev_htproxy_TProxyService_TProxyGetStats(JNIEnv *env, jclass c) {
    jlong v[4] = { tx_packets, tx_bytes, rx_packets, rx_bytes };
    jlongArray a = (*env)->NewLongArray(env, 4);
    if (a) (*env)->SetLongArrayRegion(env, a, 0, 4, v);
    return a;
}
