package com.lanvovik.core.internal;

public class IPValidator {

	// Sample run: validate a fixed IP address and print the result
	public static void main(String[] args) {
		String IPAddress = "203.0.113.255";

		IPValidator ipv = new IPValidator();

		boolean validIP = ipv.validateIP(IPAddress);

		// Print the result
		if (validIP) {
			System.out.println(IPAddress + " is a valid IP.");
		} else {
			System.out.println(IPAddress + " is a not valid IP.");
		}
	}
	
	
	/**
	 * Throws NullPointerException for null input. A single trailing wildcard group, such as
	 * "10.1.*", is accepted.
	 */
	public boolean validateIP(String IPAddress) {
		
		boolean validIP = false;
		

		// handle IP address ::ffff:192.168.0.1, with an embedded IPV4 address
		//    convert to a pure IPv4 address for validation
		if (IPAddress.indexOf('.') > 0 && IPAddress.startsWith("::")) {
			String[] tempIP = IPAddress.split(":");
			// with ::ffff:192.168.0.1, return 192.168.0.1
			if (IPAddress.toUpperCase().startsWith("::FFFF:")) {
				IPAddress = tempIP[(tempIP.length - 1)];
			}
			// with ::192.168.0.1, return 192.168.0.1
			else if (tempIP.length == 3) {
				IPAddress = tempIP[(tempIP.length - 1)];
			}
		}

		// If IP address contains ':' then it is IPV6,
		if (IPAddress.indexOf(':') >= 0) {
			// IPV6 is validated using regular expression
			validIP = validateIPV6(IPAddress);
		} else if (IPAddress.indexOf('.') > 0) {
			// IPV4 is validated octet by octet
			validIP = validateIPV4(IPAddress);
		} else {
			// Not recognizable as an IP address...
			validIP = false;
		}
		return validIP;
	}

	// Function to validate the given
	// IPV6 address
	static boolean validateIPV6(String ipAddress) {
		boolean validIPV6 = false;
		boolean wildCard = false;
		boolean doubleColon = false;
		// Regular expression String for an IPv6 address
		String regexString = "^([01]?\\d\\d?|([A-Fa-f0-9]{1,4}))";

		if (ipAddress.contains("*")) {
			wildCard = true;
		}
		if (ipAddress.contains("::")) {
			doubleColon = true;
			if (ipAddress.indexOf("::") != ipAddress.lastIndexOf("::")) {
				// fail, only one double colon allowed
				return validIPV6 = false;
			}
			if (wildCard) {
				// fail, a wildcard and a double colon cannot be combined
				return validIPV6 = false;
			}

			// fix up IP Address if it begins with a double colon
			if (ipAddress.startsWith("::")) {
				// Every "::" is replaced, so "::1" becomes "0:1" and "fe80::1" becomes "fe80:0:1".
				// Because doubleColon is set, the eight-group rule below is then skipped.
				ipAddress = ipAddress.replace("::", "0:");
			} else {
				ipAddress = ipAddress.replace("::", ":0:");
			}
		}
		// fail, if an IPv6 address ends with a single or double colon
		if (ipAddress.endsWith(":")) {
			return validIPV6 = false;
		}

		if (wildCard) {
			String ipTemp = ipAddress;
			// Counts asterisks by deleting every other character.
			int wildCardCount = ipTemp.replaceAll("[^*]", "").length();
			if (wildCardCount > 1) {
				// fail, only one wildcard allowed
				return validIPV6 = false;
			}
			else if (!ipAddress.endsWith(":*")) {
				// fail, asterisk must follow a colon
				return validIPV6 = false;
			}
		}

		// split ipAddress on :, check each octet for validity
		String[] octet = ipAddress.split("\\:");
		// if the number of octets is wrong, fail
		int octetLength = octet.length;
		if (octetLength > 8) {
			// fail, invalid octet count
			return validIPV6 = false;
		}
		if (!wildCard && !doubleColon && (octetLength != 8)) {
			// no wildcard or double colon, so exactly 8 octets
			return validIPV6 = false;
		}
		// The wildcard is the last element, so it is left out of the pattern check.
		if (wildCard) {
			// reduce count by 1, last element is the wildcard
			--octetLength;
		}
		// check each octet for a valid octet format
		for (int i = 0; i < octetLength; i++) {
			// match failure will immediately fail the IPAddress
			if (!octet[i].matches(regexString)) {
				return validIPV6 = false;
			} else {
				validIPV6 = true;
			}
		}
		// Return the validIPV6 var
		// (true if valid, false if not)
		return validIPV6;
	}

	static boolean validateIPV4(String ipAddress) {
		boolean validIPV4 = false;
		boolean wildCard = false;
		String ipTemp = ipAddress;

		if (ipAddress.contains("*")) {
			wildCard = true;
			int wildCardCount = ipTemp.replaceAll("[^*]", "").length();
			if (wildCardCount > 1) {
				// fail, only one wildcard allowed
				return validIPV4 = false;
			}
			else if (!ipAddress.endsWith(".*")) {
				// fail, asterisk must follow a dot
				return validIPV4 = false;
			}
		}

		// fail, if an IPv4 address ends with a dot
		if (ipAddress.endsWith(".")) {
			return validIPV4 = false;
		}

		// split ipAddress on ., check each octet
		// first octet can be up to 223, others up to 255
		String[] octet = ipAddress.split("\\.");
		int octetLength = octet.length;

		// if the number of octets is wrong, fail
		if (octetLength > 4) {
			return validIPV4 = false;
		}
		if (!wildCard && (octetLength != 4)) {
			return validIPV4 = false;
		}
		int intOctet = 0;
		if (wildCard) {
			// With a wildcard, "10.1.*" checks only 10 and 1.
			--octetLength;
		}
		// check each octet for a valid value
		for (int i = 0; i < octetLength; i++) {
			try {
				// Non-numeric parts fail. A leading zero is accepted, so "010" parses as 10.
				intOctet = Integer.parseInt(octet[i]);
				if (intOctet < 0) {
					return validIPV4 = false;
				}
			} catch (Exception e) {
				return validIPV4 = false;
			}
			// first element must be below 224
			if (i == 0) {
				if (intOctet > 223) {
					return validIPV4 = false;
				} else {
					validIPV4 = true;
				}
			} else {
				// later elements must be below 256
				if (intOctet > 255) {
					return validIPV4 = false;
				} else {
					validIPV4 = true;
				}
			}
		}

		// Return the validIPV4 var (true if valid, false if not)
		return validIPV4;
	}
}
