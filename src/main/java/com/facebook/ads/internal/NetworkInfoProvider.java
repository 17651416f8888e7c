/*
 * Gathers network-related signals and records each one through putSignal, which it inherits from
 * SignalCollector. collect is the entry point. It first reads the OS and HTTP proxy system
 * properties. It then groups the network interfaces that are up by hardware address into a JSON
 * array. Next it calls collectNetworks for the capabilities of each network, and finally
 * collectWifi twice: first for the Wi-Fi connection state, then for the SSID. Most reads that
 * cannot produce a value record a marker string such as 'unknown', 'error' or 'no_permission' with
 * false as the third argument, instead of throwing.
 */
package com.facebook.ads.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkInfoProvider extends SignalCollector {

    /**
     * Read from the application context rather than the given context. It may be null, so
     * collectWifi checks it before any use.
     */
    private final WifiManager wifiManager;
    private final Context context;

    public NetworkInfoProvider(final Context context) {
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.context = context;
    }

    /**
     * Records 'networks' as a JSON array with one object for each network ConnectivityManager
     * reports. Each object holds the capabilities text, whether the INTERNET and NOT_VPN
     * capabilities are present, and a single transport type. It records a marker and returns early
     * below API 21, without ACCESS_NETWORK_STATE, or when there is no ConnectivityManager. A
     * network whose capabilities are null, or whose JSON put throws, is left out of the array.
     * With no networks the array is empty.
     */
    @SuppressLint("MissingPermission")
    private void collectNetworks() {
        if (sdkVersion < 21) {
            putSignal("networks", "unknown", false);
            return;
        }

        if (!hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
            putSignal("networks", "no_permission", false);
            return;
        }

        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            putSignal("networks", "error", false);
            return;
        }

        if (sdkVersion >= 21) {
            final Network[] networks = connectivityManager.getAllNetworks();
            final JSONArray networksInfo = new JSONArray();

            for (final Network network : networks) {
                final JSONObject networkInfo = new JSONObject();
                final NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                if (networkCapabilities != null) {
                    try {
                        networkInfo.put("network_capabilities_info", networkCapabilities.toString());
                        networkInfo.put("network_capabilities_internet", networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET));
                        networkInfo.put("network_capabilities_not_vpn", networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN));
                        // Takes the first match in a fixed order: cellular, Wi-Fi, Bluetooth,
                        // Ethernet, VPN, then Wi-Fi Aware. A network that carries both Wi-Fi and
                        // VPN transports is therefore reported as Wi-Fi, and -1 means none of
                        // these matched.
                        Integer transportType = -1;
                        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                            transportType = NetworkCapabilities.TRANSPORT_CELLULAR;
                        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            transportType = NetworkCapabilities.TRANSPORT_WIFI;
                        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                            transportType = NetworkCapabilities.TRANSPORT_BLUETOOTH;
                        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                            transportType = NetworkCapabilities.TRANSPORT_ETHERNET;
                        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                            transportType = NetworkCapabilities.TRANSPORT_VPN;
                        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE) && sdkVersion >= 26) {
                            transportType = NetworkCapabilities.TRANSPORT_WIFI_AWARE;
                        }
                        networkInfo.put("network_transport_type", transportType);
                        networksInfo.put(networkInfo);
                    } catch (final JSONException | NullPointerException e) {
                        putSignal("networks", "error", false);
                    }
                } else {
                    putSignal("networks", "unknown", false);
                }
            }
            putSignal("networks", networksInfo, true);
        }
    }

    /**
     * Shares one chain of checks between two keys. With state true it records the detailed Wi-Fi
     * connection state under 'wifi_state'; with false it records the SSID under 'wifi_ssid'. The
     * checks run in order: ACCESS_WIFI_STATE permission, a non-null WifiManager, Wi-Fi switched
     * on, then non-null connection info. The first one that fails decides the marker.
     */
    @SuppressLint("MissingPermission")
    private void collectWifi(final boolean state) {
        if (!hasPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
            putSignal((state ? "wifi_state" : "wifi_ssid"), "no_permission", false);
            return;
        }

        if (wifiManager == null) {
            putSignal((state ? "wifi_state" : "wifi_ssid"), "error", false);
            return;
        }

        if (!wifiManager.isWifiEnabled()) {
            putSignal((state ? "wifi_state" : "wifi_ssid"), "unknown", false);
            return;
        }

        final WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        if (wifiInfo == null) {
            // A null connection info is stored as the string 'null' with true, unlike the earlier
            // failures, which pass false.
            putSignal((state ? "wifi_state" : "wifi_ssid"), "null", true);
        } else {
            // Maps the supplicant state to a NetworkInfo.DetailedState, which both keys depend on.
            final NetworkInfo.DetailedState detailedState = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
            if (detailedState == null) {
                putSignal((state ? "wifi_state" : "wifi_ssid"), "error", false);
                return;
            }

            if (state) {
                putSignal("wifi_state", detailedState.toString(), true);
            } else {
                // The SSID is read only while the state is CONNECTED or OBTAINING_IPADDR. Any
                // other state, such as DISCONNECTED or SCANNING, records 'unknown'.
                if (detailedState == NetworkInfo.DetailedState.CONNECTED ||
                        detailedState == NetworkInfo.DetailedState.OBTAINING_IPADDR) {

                    final String ssid = wifiInfo.getSSID();

                    // The regex strips one double quote at the start and one at the end, so a
                    // reported "HomeNet" becomes HomeNet. A value without quotes passes through
                    // unchanged, and a null SSID is stored as null.
                    putSignal("wifi_ssid", ssid != null ? ssid.replaceAll("(^\")|(\"$)", "") : ssid, true);

                } else {
                    putSignal("wifi_ssid", "unknown", false);
                }
            }
        }
    }

    /**
     * Records keys in this order: OS and HTTP proxy properties, network interfaces, per-network
     * capabilities, SOCKS proxy properties, then Wi-Fi state and SSID. Unset system properties are
     * passed on as null with true.
     */
    @Override
    public void collect() {
        putSignal("system_os_architecture", System.getProperty("os.arch"), true);

        putSignal("system_os_name", System.getProperty("os.name"), true);

        putSignal("system_os_version", System.getProperty("os.version"), true);

        putSignal("http_user_agent", System.getProperty("http.agent"), true);

        putSignal("http_proxy_host", System.getProperty("http.proxyHost"), true);

        putSignal("http_proxy_port", System.getProperty("http.proxyPort"), true);

        putSignal("http_proxy_user", System.getProperty("http.proxyUser"), true);

        putSignal("http_proxy_non_proxy_host", System.getProperty("http.nonProxyHosts"), true);

        // outerInetAddresses collects one object per group of interfaces. innerInetAddresses is
        // the address list of the group currently being built, and ifNamesToInetAddresses maps
        // each MAC string to its list.
        final JSONArray outerInetAddresses = new JSONArray();
        JSONArray innerInetAddresses = new JSONArray();
        final HashMap<String, JSONArray> ifNamesToInetAddresses = new HashMap<>();
        try {
            final Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            if (networkInterfaces != null) {
                // previousMacHash stays null until the first up interface is handled, so that
                // interface never writes out a group. currentMacHash keeps its last value when an
                // interface has no hardware address, so such an interface joins the group before
                // it.
                String previousMacHash = null;
                String currentMacHash = "";
                // Consecutive interfaces with the same MAC address share one address list.
                while (networkInterfaces.hasMoreElements()) {
                    final NetworkInterface networkInterface = networkInterfaces.nextElement();
                    // Interfaces that are down are skipped entirely and leave previousMacHash
                    // unchanged.
                    if (networkInterface != null && networkInterface.isUp()) {
                        final byte[] macHashBytes = networkInterface.getHardwareAddress();
                        if (macHashBytes != null) {
                            final StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < macHashBytes.length; i++) {
                                // Formats each byte as two upper-case hex digits joined by dashes.
                                // The bytes 0x00, 0x1A, 0xFF give 00-1A-FF, because a negative
                                // byte is printed as its unsigned value.
                                sb.append(String.format("%02X%s", macHashBytes[i], (i < macHashBytes.length - 1) ? "-" : ""));
                            }
                            currentMacHash = sb.toString();
                        }

                        // A repeat of the previous MAC keeps adding to the same list. A new MAC
                        // first writes out the finished group with the previous MAC and its
                        // addresses, then starts an empty list. Example: two interfaces sharing
                        // MAC A followed by one with MAC B give two entries, A with the addresses
                        // of both interfaces and B with its own.
                        if (previousMacHash != null && previousMacHash.equals(currentMacHash) && ifNamesToInetAddresses.containsKey(currentMacHash)) {
                            innerInetAddresses = ifNamesToInetAddresses.get(currentMacHash);
                        } else if (previousMacHash != null && !previousMacHash.equals(currentMacHash)) {
                            final JSONObject inlineInterface = new JSONObject();
                            inlineInterface.put("inet_addresses", innerInetAddresses);
                            inlineInterface.put("network_mac", previousMacHash);
                            inlineInterface.put("network_virtual", networkInterface.isVirtual());
                            innerInetAddresses = new JSONArray();
                            outerInetAddresses.put(inlineInterface);
                        }

                        // Each address becomes an object holding its textual IP and a loopback
                        // flag.
                        Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
                        while (inetAddresses.hasMoreElements()) {
                            JSONObject obj = new JSONObject();
                            InetAddress address = inetAddresses.nextElement();
                            obj.put("network_ip", address.getHostAddress());
                            obj.put("network_loopback", address.isLoopbackAddress());
                            if (innerInetAddresses != null) {
                                innerInetAddresses.put(obj);
                            }
                        }
                        ifNamesToInetAddresses.put(currentMacHash, innerInetAddresses);

                        // When this interface is the last one the enumeration returns, the open
                        // group is written here, because no later interface would write it out.
                        if (!networkInterfaces.hasMoreElements()) {
                            final JSONObject inlineInterface = new JSONObject();
                            inlineInterface.put("inet_addresses", innerInetAddresses);
                            inlineInterface.put("network_mac", currentMacHash);
                            inlineInterface.put("network_virtual", networkInterface.isVirtual());
                            outerInetAddresses.put(inlineInterface);
                        }
                        previousMacHash = currentMacHash;
                    }
                }
                // A null enumeration is recorded as null with true. This differs from the 'error'
                // recorded when reading interfaces or building JSON throws.
                putSignal("network_interfaces", outerInetAddresses, true);
            } else {
                putSignal("network_interfaces", null, true);
            }

        } catch (final SocketException | JSONException e) {
            putSignal("network_interfaces", "error", false);
        }

        // Runs after the interface scan. Its own permission and API checks affect only the
        // 'networks' key.
        collectNetworks();

        putSignal("socks_proxy_host", System.getProperty("socksProxyHost"), true);

        putSignal("socks_proxy_port", System.getProperty("socksProxyPort"), true);

        putSignal("socks_proxy_version", System.getProperty("socksProxyVersion"), true);

        putSignal("socks_proxy_user", System.getProperty("java.net.socks.username"), true);

        // Called twice over the same checks: first for the connection state, then for the SSID.
        collectWifi(true);

        collectWifi(false);
    }
}
