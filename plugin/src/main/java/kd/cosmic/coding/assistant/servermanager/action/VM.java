package kd.cosmic.coding.assistant.servermanager.action;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 查找本机虚拟机的IP：只读取ARP表中位于本机虚拟网卡子网内的邻居，不发送任何数据包
 */
public class VM {
    /**
     * Each entry is matched as a substring of the lower-cased interface name plus display name.
     */
    private static final String[] adapterKeys = {"vmware", "vmnet", "virtualbox", "vbox", "hyper-v", "vethernet", "virbr"};
    /**
     * Each octet matches one to three digits with no range check; toInt keeps only the low 8 bits,
     * so "300" becomes 44.
     */
    private static final Pattern ipPattern = Pattern.compile("\\b(\\d{1,3}(?:\\.\\d{1,3}){3})\\b");

    public static List<String> findLocalVMIP() {
        Set<String> ips = new LinkedHashSet<>();
        try {
            // 虚拟网卡的子网：{地址, 掩码}
            List<int[]> subnets = new ArrayList<>();
            Set<String> localIps = new LinkedHashSet<>();
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = (ni.getName() + " " + ni.getDisplayName()).toLowerCase();
                boolean vmAdapter = false;
                for (String key : adapterKeys) {
                    vmAdapter |= name.contains(key);
                }
                for (InterfaceAddress ia : ni.getInterfaceAddresses()) {
                    InetAddress addr = ia.getAddress();
                    if (addr instanceof Inet4Address) {
                        localIps.add(addr.getHostAddress());
                        int prefix = ia.getNetworkPrefixLength();
                        // A prefix of 0 is excluded because Java masks the shift distance to 5
                        // bits, making -1 << 32 equal to -1. Prefixes 31 and 32 are excluded
                        // because they leave no network and broadcast addresses to skip.
                        if (vmAdapter && prefix > 0 && prefix < 31) {
                            // Prefix 24 gives the mask -1 << 8, which is 0xFFFFFF00.
                            subnets.add(new int[]{toInt(addr.getHostAddress()), -1 << (32 - prefix)});
                        }
                    }
                }
            }
            // With no virtual adapter subnet, the ARP table is never read.
            if (subnets.isEmpty()) {
                return new ArrayList<>();
            }
            File arp = new File("/proc/net/arp");
            // /proc/net/arp exists on Linux; elsewhere the output of arp -a is parsed, read until
            // the stream ends.
            try (BufferedReader br = new BufferedReader(arp.exists() ? Files.newBufferedReader(arp.toPath()) : arpCommand())) {
                String line;
                while ((line = br.readLine()) != null) {
                    Matcher m = ipPattern.matcher(line);
                    String lower = line.toLowerCase();
                    // Skips header lines with no address, unresolved or all-zero MAC entries, and
                    // this host's own addresses.
                    if (!m.find() || lower.contains("incomplete") || lower.contains("00:00:00:00:00:00") || localIps.contains(m.group(1))) {
                        continue;
                    }
                    int ip = toInt(m.group(1));
                    for (int[] net : subnets) {
                        int host = ip & ~net[1];
                        if ((ip & net[1]) == (net[0] & net[1]) && host != 0 && host != ~net[1]) {
                            // The set removes duplicates across overlapping subnets and keeps the
                            // first-seen order.
                            ips.add(m.group(1));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // 读取失败时返回已找到的地址
        }
        return new ArrayList<>(ips);
    }

    private static Reader arpCommand() throws IOException {
        Process p = new ProcessBuilder("arp", "-a").redirectErrorStream(true).start();
        return new InputStreamReader(p.getInputStream());
    }

    private static int toInt(String ip) {
        int v = 0;
        for (String s : ip.split("\\.")) {
            v = (v << 8) | (Integer.parseInt(s) & 0xff);
        }
        return v;
    }
}
