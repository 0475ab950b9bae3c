package com.zebra.sdk.certificate;

import com.zebra.sdk.certificate.internal.CertUtilities;
import com.zebra.sdk.util.internal.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.security.KeyFactory;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMWriter;

/**
 * Formats are tried in a fixed order: PEM text, then X.509 certificates, then a DER PKCS#8 RSA
 * key, then PKCS#12. The first parser that reports success decides the result, and later ones are
 * not tried.
 */
public class CertificateParser {

	/**
	 * The two optional " RSA" groups are independent, so both "PRIVATE KEY" and "RSA PRIVATE KEY"
	 * blocks match, as does a block with mismatched labels. "ENCRYPTED PRIVATE KEY" blocks do not
	 * match.
	 */
	private static final String PRIVATE_KEY_PATTERN = "(-----BEGIN( RSA)? PRIVATE KEY-----.*?-----END( RSA)? PRIVATE KEY-----)";
	private static final String CERTIFICATE_PATTERN = "(-----BEGIN CERTIFICATE-----.*?-----END CERTIFICATE-----)";
	/**
	 * The reluctant quantifiers make each match stop at the first END line, so consecutive blocks
	 * are found one by one instead of as one large match.
	 */
	private static final String PEM_PATTERN = "(-----BEGIN .*?-----.*?-----END .*?-----)";

	/**
	 * Parse a client certificate (PEM, X.509, DER private key, p12)
	 * 
	 * @param certificateFileStream
	 * @param bundleAlias
	 * @param certificatePassword
	 * @return
	 * @throws IOException
	 * @throws ZebraCertificateException
	 * @throws CertificateEncodingException
	 * @throws KeyStoreException 
	 */
	public static ZebraCertificateInfo parseCertificate(InputStream certificateFileStream, String bundleAlias,
			String certificatePassword)
					throws IOException, ZebraCertificateException, CertificateEncodingException, KeyStoreException {
		String certificateContentString = null;

		// The whole stream is read, up to its end.
		byte[] certificateContentBytes = IOUtils.toByteArray(certificateFileStream);

		// This must run before the string is built, so that the certificate parser receives the
		// decoded DER bytes rather than Base64 text.
		certificateContentBytes = stripPkcs7OpenSSLHeader(certificateContentBytes);

		certificateContentString = new String(certificateContentBytes);

		ZebraCertificateInfo parsedCertificate = new ZebraCertificateInfo();

		// Input that matches no earlier format reaches parseAsP12, which throws
		// ZebraCertificateException if the bytes are not a readable PKCS#12 store. Unrecognised
		// input therefore ends in an exception, not an empty result.
		if (!parseAsPem(parsedCertificate, certificateContentString)) {
			if (!parseAsCertificate(certificateContentBytes, parsedCertificate)) {
				if (!parseAsDerPrivateKey(certificateContentBytes, parsedCertificate)) {
					parseAsP12(certificateContentBytes, parsedCertificate, bundleAlias, certificatePassword);
				}
			}
		}

		return parsedCertificate;
	}

	/**
	 * Remove the header from PKCS7 certificates, if present, and Base64 decode the content.
	 * This function has no effect if a PKCS7 header cannot be found.
	 * 
	 * @param certificateContentBytes the certificate content bytes
	 * 
	 * @return the content bytes after the pkcs7 removal
	 */
	private static byte[] stripPkcs7OpenSSLHeader(byte[] certificateContentBytes) {
		// Replace the header lines and trim surrounding whitespaces (if no header is found, the bytes are not altered).
		String certificateContentString;
		String pkcs7Header = "-----BEGIN PKCS7-----";
		String pkcs7Footer = "-----END PKCS7-----";

		certificateContentString = new String(certificateContentBytes);
		if (certificateContentString.contains(pkcs7Header)) {
			// replaceAll treats the header and footer as regular expressions. They contain only
			// dashes, letters and spaces, so they match literally.
			certificateContentBytes = Base64.decode(certificateContentString.replaceAll(pkcs7Header, "").replaceAll(pkcs7Footer, "").trim());
		}
		return certificateContentBytes;
	}


	/**
	 * Parse a P12 certificate
	 * @param certificateBytes
	 * @param parsedCertificate
	 * @param bundleAlias
	 * @param certificatePassword
	 * @throws ZebraCertificateException
	 * @throws CertificateEncodingException
	 * @throws KeyStoreException
	 */
	private static void parseAsP12(byte[] certificateBytes, ZebraCertificateInfo parsedCertificate, String bundleAlias,
			String certificatePassword) throws ZebraCertificateException, CertificateEncodingException, KeyStoreException {
		ZebraP12Info zebraP12Info = new ZebraP12Info(new ByteArrayInputStream(certificateBytes), certificatePassword);

		parsedCertificate.clientCertificate = zebraP12Info.getCertificateContent();

		// Get private key. The keyStore password is also used for the key
		parsedCertificate.privateKey = zebraP12Info.getEncryptedPrivateKeyContent(certificatePassword, certificatePassword);

		CertUtilities certUtilities = new CertUtilities();

		// Now get CA certs
		if (bundleAlias == null) {
			// With no alias given, the first alias from the keystore enumeration is used. The
			// ZebraP12Info constructor already failed on an empty store, so an element exists
			// here.
			bundleAlias = zebraP12Info.getKeyStore().aliases().nextElement();
		}

		Certificate[] certificateChain = certUtilities.getCertificateChain(bundleAlias, zebraP12Info.getKeyStore());

		// Index 0 is skipped. Only chain entries from index 1 onward are returned, as PEM CA
		// certificates.
		for (int i = 1; i < certificateChain.length; i++) {
			byte[] caBytes = certificateChain[i].getEncoded();

			// Pass PEM CA cert back
			parsedCertificate.caCertificates.add(certUtilities.convertDerCertToPemCert(caBytes));
		}
	}


	/**
	 * Parses a DER encoded RSA private key. 
	 * @param certificateContentBytes
	 * @param parsedCertificate 
	 * @return  true if valid; false otherwise.
	 */
	private static boolean parseAsDerPrivateKey(byte[] certificateContentBytes, final 
			ZebraCertificateInfo parsedCertificate) {

		PKCS8EncodedKeySpec derKeySpec = new PKCS8EncodedKeySpec(certificateContentBytes);

		try {
			// Only RSA is accepted. Any failure, including a non-RSA or malformed key, returns
			// false so that the next format is tried.
			PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(derKeySpec);

			StringWriter writer = new StringWriter();
			PEMWriter pemWrt = new PEMWriter(writer);
			pemWrt.writeObject(privateKey);
			pemWrt.close();

			// CRLF is first folded to LF and then every LF is expanded. Mixed input such as
			// "a\r\nb\nc" becomes "a\r\nb\r\nc" without producing "\r\r\n".
			parsedCertificate.privateKey = writer.toString().replace("\r\n", "\n").replace("\n", "\r\n");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Parses an X.509 certificate. 
	 * @param certificateContentBytes
	 * @param parsedCertificate 
	 * @return  true if valid; false otherwise.
	 */
	private static boolean parseAsCertificate(byte[] certificateContentBytes, ZebraCertificateInfo parsedCertificate) throws IOException {
		try {
			CertificateFactory x509CertificateFactory = CertificateFactory.getInstance("X.509", new BouncyCastleProvider());

			Collection<? extends Certificate> certificates = x509CertificateFactory.generateCertificates(new ByteArrayInputStream(certificateContentBytes));

			for (Certificate next: certificates) {
				StringWriter writer = new StringWriter();
				PEMWriter pemWrt = new PEMWriter(writer);
				pemWrt.writeObject(next);
				pemWrt.close();

				String certificateString = writer.toString().replace("\r\n", "\n").replace("\n", "\r\n");

				// A CertificateException thrown here also makes the method return false.
				// Certificates added in earlier iterations remain in parsedCertificate.
				addCertificate(parsedCertificate, x509CertificateFactory, certificateString);
			}
			return true;
		} catch (CertificateException e) {
			return false;
		}
	}

	/**
	 * Parse a pem certificate
	 * @param parsedCertificate 
	 * @param certificateContentString
	 * @return true if valid; false otherwise.
	 */
	private static boolean parseAsPem(ZebraCertificateInfo parsedCertificate, String certificateContentString) {
		// Any text containing "-----BEGIN" is claimed as PEM and returns true, even if no key or
		// certificate block is found. The binary formats are then never tried.
		if (!certificateContentString.contains("-----BEGIN")) {  	    			
			return false;
		} 
		// Keep only the PEM blocks, each on its own line
		certificateContentString = stripExtraInfo(certificateContentString);
		// privateKey becomes null when the text has no private key block.
		parsedCertificate.privateKey = getPrivateKeyFromPem(certificateContentString);
		processPemCertificates(parsedCertificate, certificateContentString);
		return true;
	}


	/**
	 * Search in a certificate for certificates
	 * @param parsedCertificate 
	 * @param certificateContentString
	 */
	private static void processPemCertificates(ZebraCertificateInfo parsedCertificate, String certificateContentString) {
		Matcher m = getMatcher(CERTIFICATE_PATTERN, certificateContentString);
		try {
			// This uses the default provider, whereas parseAsCertificate uses BouncyCastle.
			CertificateFactory x509CertificateFactory = CertificateFactory.getInstance("X.509");
			while (m.find()) {
				// check to see if it's a CA or Client
				String certString = m.group(0);
				certString = certString.replace("\r\n", "\n").replace("\n", "\r\n");
				addCertificate(parsedCertificate, x509CertificateFactory, certString);
			}
		} catch (CertificateException e) {
			// A parse failure is printed and swallowed. Certificates added before the failure are
			// kept, and parseAsPem still reports success.
			e.printStackTrace();
		}
		
	}


	/**
	 * Add a parsed certificate as either a CA or a client certificate.
	 * @param parsedCertificate
	 * @param x509CertificateFactory
	 * @param certString
	 * @throws CertificateException
	 */
	private static void addCertificate(ZebraCertificateInfo parsedCertificate,
			CertificateFactory x509CertificateFactory, String certString) throws CertificateException {
		X509Certificate certificate = (X509Certificate) x509CertificateFactory.generateCertificate(
				new ByteArrayInputStream(certString.getBytes()));
		// getBasicConstraints() returns -1 for a non-CA certificate. For a CA it returns the path
		// length limit, or Integer.MAX_VALUE when there is no limit. Each later client certificate
		// overwrites the previous one, while CA certificates accumulate in input order.
		int constraints = certificate.getBasicConstraints();
		if (constraints == -1)  {
			// not a CA (or v1 cert)
			parsedCertificate.clientCertificate = certString;
		} else {
			// It's a CA
			parsedCertificate.caCertificates.add(certString);
		}
	}

	/**
	 * Get the private key from a certificate
	 * @param certString
	 * @return the private key as a string
	 */
	private static String getPrivateKeyFromPem(String certString) {
		String privateKey = null;
		Matcher k = getMatcher(PRIVATE_KEY_PATTERN, certString);
		while (k.find()) {
			privateKey = k.group(0);
			// The loop body runs at most once, so only the first key block is kept.
			break; // Just need the first occurrence of private key
		}
		if(privateKey != null)
			privateKey = privateKey.replace("\r\n", "\n").replace("\n", "\r\n"); 

		return privateKey;
	}

	/**
	 * create a matcher for a regular expression
	 * @param pattern the pattern
	 * @param input the string to search
	 * @return a Matcher
	 */
	private static Matcher getMatcher(String pattern, String input) {
		// DOTALL lets ".*?" span line breaks inside a block. MULTILINE has no effect, because the
		// patterns use neither ^ nor $.
		Pattern p = Pattern.compile(pattern, Pattern.DOTALL  | Pattern.MULTILINE);
		return p.matcher(input);
	}

	/**
	 * Strip all of the extra information from the certificate that isn't PEM encoded.
	 * @param certificateContentString
	 * @return - just the PEM encoded data
	 */
	private static String stripExtraInfo(String certificateContentString) {
		StringBuffer certContentBuffer = new StringBuffer();
		Matcher m = Pattern.compile( PEM_PATTERN, Pattern.DOTALL
				| Pattern.MULTILINE).matcher(certificateContentString);
		while (m.find()) {
			certContentBuffer.append(m.group(0));
			// A newline after each block keeps adjacent blocks apart once they are concatenated.
			certContentBuffer.append("\n");
		}
		return certContentBuffer.toString();
	}
}
