/*
 * Opens a ZooKeeper session from a connect string that may carry "?user=&password=&scheme="
 * options. The constructor blocks until the session connects, then adds credentials. The methods
 * read and write node data as UTF-8 strings. set creates a persistent node with an open ACL when
 * the node is absent and otherwise overwrites it. close ends the session.
 */
package kd.cosmic.coding.assistant.util.zookeeper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;
import org.apache.zookeeper.data.Stat;

public class ZKClient implements AutoCloseable {

	private ZooKeeper zk;

	public ZKClient(String connectString) throws IOException, InterruptedException {
		// 连接成功后，倒数减一
		CountDownLatch cdConnected = new CountDownLatch(1);
		int timeoutSecond = 30;
		// 解析连接参数
		String user = null, password = null, scheme = null;
		// Only the text after the last '?' is parsed. Unknown keys are ignored, and a repeated key
		// keeps its last value. For example, "h:2181/app?user=a&password=b" connects to
		// "h:2181/app" with user "a".
		int queryStart = connectString.lastIndexOf('?');
		String hostPortAndPath;
		if (queryStart != -1) {
			hostPortAndPath = connectString.substring(0, queryStart);
			// 以"?"结尾，直接忽略后面的部分
			if (queryStart < connectString.length() - 1) {
				String[] segs = connectString.substring(queryStart + 1).split("&");
				for (String seg : segs) {
					if (seg.startsWith("user=")) {
						user = seg.substring("user=".length());
					} else if (seg.startsWith("password=")) {
						password = seg.substring("password=".length());
					} else if (seg.startsWith("scheme=")) {
						scheme = seg.substring("scheme=".length());
					}
				}
			}
		} else {
			hostPortAndPath = connectString;
		}
		// 创建连接
		zk = new ZooKeeper(hostPortAndPath, timeoutSecond * 1000, new Watcher() {
			@Override
			public void process(WatchedEvent watchedEvent) {
				if (Event.KeeperState.SyncConnected == watchedEvent.getState()) {
					cdConnected.countDown();
				}
			}
		});
		// 等待连接中
		if (!cdConnected.await(timeoutSecond, TimeUnit.SECONDS)) {
			zk.close();
			throw new RuntimeException("连接Zookeeper超时: " + hostPortAndPath);
		}
		// 进行认证
		if (user != null && password != null) {
			// Credentials are sent only when both user and password are given. The scheme defaults
			// to "digest", and "user:password" is encoded in the platform default charset.
			if (scheme == null) scheme = "digest";
			zk.addAuthInfo(scheme, (user + ":" + password).getBytes());
		}
	}

	private void create(String path, String value) throws InterruptedException, KeeperException {
		zk.create(path, value.getBytes(StandardCharsets.UTF_8), ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
	}

	public String get(String path) throws InterruptedException, KeeperException {
		byte[] value = zk.getData(path, false, null);
		return value == null ? null : new String(value, StandardCharsets.UTF_8);
	}

	public void set(String path, String value) throws InterruptedException, KeeperException {
		Stat stat = zk.exists(path, false);
		if (stat == null) {
			create(path, value);
		} else {
			// Passing the version from exists makes ZooKeeper reject the write if the node changed
			// between the two calls.
			zk.setData(path, value.getBytes(StandardCharsets.UTF_8), stat.getVersion());
		}
	}

	public boolean exists(String path) throws InterruptedException, KeeperException {
		return zk.exists(path, false) != null;
	}

	public void delete(String path) throws InterruptedException, KeeperException {
		Stat stat = new Stat();
		// The data is read only to fill stat with the current version, so the delete succeeds only
		// if the node has not changed since this read.
		zk.getData(path, null, stat);
		zk.delete(path, stat.getVersion());
	}

	@Override
	public void close() {
		if (zk != null) {
			try {
				zk.close();
			} catch (InterruptedException ignored) {
			}
		}
	}

}
