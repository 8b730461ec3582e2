/*
 * Builds a list of network interfaces, each with name, IPv4 address and MAC address. The source is
 * a ready list, a V2 body, or raw ifconfig-style text. For text, extractInterfaces calls
 * getInterfaceOfType once per InterfaceType constant, and each call runs a regex built from that
 * type's name and the padding from countInterfaceEmptySpaces.
 */
package com.garravan.privorio.plugin.model.responses;

import com.garravan.privorio.plugin.model.apibodies.v2.NetworkInterfaceListBodyV2;
import com.garravan.privorio.plugin.model.privorio.InterfaceType;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class NetworkInterfaceListResponse {

    @SerializedName("interfaces")
    private List<NetworkInterfaceResponse> interfaces;

    public NetworkInterfaceListResponse(final List<NetworkInterfaceResponse> interfaces) {
        this.interfaces = interfaces;
    }

    public NetworkInterfaceListResponse(final String ifaceInfo) {
        this.interfaces = this.extractInterfaces(ifaceInfo);
    }

    public NetworkInterfaceListResponse(NetworkInterfaceListBodyV2 networkInterfaceListBody) {
        // Maps every entry of the body's array in order, with no filtering.
        this.interfaces = Arrays.stream(networkInterfaceListBody.getInterfaces()) //
                .map(i -> new NetworkInterfaceResponse(i.getName(), i.getIpv4Addr(), i.getMacAddr())) //
                .collect(Collectors.toList());
    }

    /**
     * Gives the number of spaces that pad the name out to ten characters, as text for the regex
     * quantifier; a four-character name gives "6".
     */
    private String countInterfaceEmptySpaces(final InterfaceType interfaceType) {
        return String.valueOf(10 - interfaceType.getName().length());
    }

    /**
     * Extracts the fields of interest from the output of the `ifconfig` command.
     * 
     * @param ifaceInfo A String containing the command's output.
     * @return The network interface information parsed as POJOs {@link NetworkInterfaceResponse}.
     */
    private List<NetworkInterfaceResponse> extractInterfaces(final String ifaceInfo) {
        // Adds at most one entry per type, in enum declaration order, and skips types with no
        // match, so text with no match gives an empty list.
        final List<NetworkInterfaceResponse> list = new ArrayList<>();
        for (final InterfaceType interfaceType : InterfaceType.values()) {
            final NetworkInterfaceResponse iface = this.getInterfaceOfType(interfaceType, ifaceInfo);
            if (iface != null) {
                list.add(iface);
            }
        }

        return list;
    }

    private NetworkInterfaceResponse getInterfaceOfType(final InterfaceType type, final String ifaceInfo) {
        // The following regex captures the MAC address and IP address of a device from the output of `ifconfig`
        String regex = "(?<=" + type.getName() + " {" + this.countInterfaceEmptySpaces(type)
                + "}Link encap:Ethernet  HWaddr ((?:[0-9A-Fa-f]{2}[:-]){5}(?:[0-9A-Fa-f]{2}))  [\\s\\S]. {10}inet addr\\:)(\\b\\d+(?:\\.\\d+){3}\\b)";
        // After the MAC, the text must contain two spaces, any one character such as a line break,
        // one more non-line-break character and exactly ten spaces before "inet addr:". Any other
        // layout gives no match.
        final Matcher matcher = Pattern.compile(regex).matcher(ifaceInfo);
        if (matcher.find()) {
            final List<String> groups = new ArrayList<>();
            for (int groupIndex = 0; groupIndex < matcher.groupCount(); groupIndex++) {
                groups.add(matcher.group(groupIndex));
            }

            // Only the first match is used. Group 1 holds six hex pairs split by ':' or '-', and
            // group 2 holds four dot-separated digit runs with no check that each part is 255 or
            // less.
            String mac = matcher.group(1);
            String ip = matcher.group(2);
            return new NetworkInterfaceResponse(type, ip, mac);
        }

        // A null result tells extractInterfaces to leave this type out.
        return null;
    }

    public List<NetworkInterfaceResponse> getInterfaces() {
        return this.interfaces;
    }

    public void setInterfaces(List<NetworkInterfaceResponse> interfaces) {
        this.interfaces = interfaces;
    }

}
