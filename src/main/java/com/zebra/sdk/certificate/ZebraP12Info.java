package com.zebra.sdk.certificate;

import com.zebra.sdk.certificate.internal.CertUtilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.crypto.BadPaddingException;

import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;

/**
 * Wraps one PKCS#12 keystore that is loaded once in the constructor. Each getter without an alias
 * argument uses the alias that was enumerated first at load time.
 */
public class ZebraP12Info {
    
    private KeyStore keyStore = null;
    /**
     * This is set only in the constructor, from the first element of aliases(). It is not updated
     * if the KeyStore returned by getKeyStore() is changed later.
     */
    private String firstAlias = "";

    /**
     * Constructs a ZebraP12Info object with the provided P12 file and password.
     * @param p12Stream an InputStream object representing the certificate file stream.
     * @param password the keystore password used to decrypt the file. Required to read keystore contents.
     * @throws ZebraCertificateException if there is a problem reading the keystore from the file (an invalid password, unrelated file, etc.)
     */
    public ZebraP12Info(InputStream p12Stream, String password) throws ZebraCertificateException {
        try {
            this.keyStore = this.getPkcs12KeyStore(p12Stream, password);
            // For an empty keystore, nextElement() throws NoSuchElementException. The final catch
            // turns this into ZebraCertificateException, so an empty store cannot be wrapped.
            this.firstAlias = keyStore.aliases().nextElement();
        }
        catch (IllegalArgumentException e) {
            // getPkcs12KeyStore reports both a wrong password and any non-IO load failure as
            // IllegalArgumentException, so both end up with this message.
            throw new ZebraCertificateException("The provided password was incorrect.", e);
        }
        catch (IOException e) {
            // The catches must stay in this order, most specific first. The last catch handles
            // KeyStoreException and NoSuchElementException.
            throw new ZebraCertificateException("The provided certificate file was invalid.", e);
        }
        catch (Exception e) {
            throw new ZebraCertificateException("The provided stream does not appear to contain valid certificate content or the password is incorrect.", e);
        }
    }

    /**
     * Returns a list of strings containing the aliases of the contained keystore.
     * @return a string list containing the aliases found in the keyStore. These will be unique per record.
     * @throws ZebraCertificateException if no keyStore exists, which will occur if there is a problem reading the file stream or if
     * there was a problem reading the keys from the keyStore.
     */
    public List<String> getAliases() throws ZebraCertificateException {
        if (this.keyStore == null) {
            throw new ZebraCertificateException("The certificate file was not valid.");
        }
        List<String> aliases = new ArrayList<>();
        Enumeration<String> en = null;
        try {
            en = this.keyStore.aliases();
        } catch (KeyStoreException e) {
            throw new ZebraCertificateException("The certificate file was not valid.", e);
        }

        // The alias list is rebuilt on every call, so each alias check in the getters below costs
        // one full enumeration of the store.
        while (en != null && en.hasMoreElements()) {
            aliases.add(en.nextElement());
        }

        return aliases;
    }

    /**
     * Returns the certificate content from the selected P12/PFX file based on the first record's alias.
     * @return a certificate as a string in PEM format (including PEM headers).
     * @throws ZebraCertificateException if no keyStore exists, which will occur if there is a problem reading the file stream or if
     * there was a problem reading the keys from the keyStore.
     */
    public String getCertificateContent() throws ZebraCertificateException {
        return getCertificateContent(this.firstAlias);
    }

    /**
     * Returns the certificate content from the selected P12/PFX file based on the provided alias.
     * @param alias the string identifier of the certificate to retrieve.
     * @return a certificate as a string in PEM format (including PEM headers).
     * @throws ZebraCertificateException if no keyStore exists, which will occur if there is a problem reading the file stream or if
     * there was a problem reading the keys from the keyStore, if the keystore did not have a certificate with the provided alias, or if
     * there was a problem converting the DER format certificate to a PEM format certificate.
     */
    public String getCertificateContent(String alias) throws ZebraCertificateException {
        if (this.keyStore == null) {
            throw new ZebraCertificateException("The certificate file was not valid.");
        }
        // The membership test uses equals(). A null alias never matches, so it produces this
        // exception with "null" in the message.
        if (!this.getAliases().contains(alias)) {
            throw new ZebraCertificateException("The provided alias \"" + alias + "\" was not found in the provided keystore.");
        }
        // Get certificate
        ByteArrayOutputStream certificateOut = new ByteArrayOutputStream();
        try {
            CertUtilities certUtilities = new CertUtilities();
            certUtilities.getCertificateFromPkcs12Keystore(alias, certificateOut, this.keyStore);
        } catch (IOException e) {
            throw new ZebraCertificateException("Failed to retrieve the certificate contents", e);
        }

        // The bytes are decoded with the platform default charset.
        return new String(certificateOut.toByteArray());
    }

    /**
     * Returns the CA certificate content from the selected P12/PFX file based on the first record's alias.
     * @return a certificate as a string in PEM format (including PEM headers).
     * @throws ZebraCertificateException if no keyStore exists, which will occur if there is a problem reading the file stream or if
     * there was a problem reading the keys from the keyStore.
     */
    public String getCaContent() throws ZebraCertificateException {
        return getCaContent(this.firstAlias);
    }

    /**
     * Returns the CA certificate content from the selected P12/PFX file based on the provided alias.
     * @param alias the string identifier of the certificate to retrieve.
     * @return a certificate as a string in PEM format (including PEM headers).
     * @throws ZebraCertificateException if no keyStore exists, which will occur if there is a problem reading the file stream or if
     * there was a problem reading the keys from the keyStore, if the keystore did not have a certificate with the provided alias, or if
     * there was a problem converting the DER format certificate to a PEM format certificate.
     */
    public String getCaContent(String alias) throws ZebraCertificateException {
        if (this.keyStore == null) {
            throw new ZebraCertificateException("The certificate file was not valid.");
        }
        if (!this.getAliases().contains(alias)) {
            throw new ZebraCertificateException("The provided alias \"" + alias + "\" was not found in the provided keystore.");
        }
        // Get CA
        ByteArrayOutputStream caOut = new ByteArrayOutputStream();
        try {
            CertUtilities certUtilities = new CertUtilities();
            certUtilities.getCaFromPkcs12Keystore(alias, caOut, this.keyStore);
        } catch (IOException e) {
            throw new ZebraCertificateException("Failed to retrieve the ca contents", e);
        }

        String caContent = new String(caOut.toByteArray());
        // new String never returns null, so only an empty result reaches the exception. An empty
        // result means no CA was written for this alias.
        if (caContent != null && !caContent.isEmpty()) {
            return caContent;
        }
        throw new ZebraCertificateException("The provided certificate file does not contain a ca.");
    }

    /**
     * Returns the private key used in the file governed by the first record's alias.
     * @param password the password to decrypt the keyStore.
     * @param keyStorePassword the password to decrypt the private key.
     * @return a Private Key as a string in PEM format (including PEM headers).
     * @throws ZebraCertificateException if no keyStore exists, which will occur if there is a problem reading the file stream or if
     * there was a problem reading the keys from the KeyStore.
     */
    public String getEncryptedPrivateKeyContent(String password, String keyStorePassword) throws ZebraCertificateException {
        // The first argument is passed on as keyPassword and the second as storePassword.
        return getEncryptedPrivateKeyContent(this.firstAlias, password, keyStorePassword);
    }

    /**
     * Returns the private key used in the selected file, based on the provided alias.
     * @param alias the string identifier of the PrivateKey to retrieve.
     * @param keyPassword the password to decrypt the private key.
     * @param storePassword the password for the keystore.
     * @return a Private Key as a string in PEM format (including PEM headers).
     * @throws ZebraCertificateException if no keyStore exists, which will occur if there is a problem reading the file stream or if
     * there was a problem reading the keys from the keyStore, if the keystore did not have a key with the provided alias.
     */
    public String getEncryptedPrivateKeyContent(String alias, String keyPassword, String storePassword) throws ZebraCertificateException {
        if (this.keyStore == null) {
            throw new ZebraCertificateException("The certificate file was not valid.");
        }
        if (!this.getAliases().contains(alias)) {
            throw new ZebraCertificateException("The provided alias \"" + alias + "\" was not found in the provided keystore.");
        }
        // Get Key
        ByteArrayOutputStream privOut = new ByteArrayOutputStream();

        try {
            CertUtilities certUtilities = new CertUtilities();

            // CertUtilities takes the store password before the key password, which is the reverse
            // of this method's parameter order.
            certUtilities.getPrivateKeyFromPkcs12Keystore(alias, storePassword, keyPassword, privOut, this.keyStore);
        } 
        catch (UnrecoverableKeyException e) {
            throw new ZebraCertificateException("Could not recover the key from the provided certificate keystore.", e);
        }
        catch (IOException e) {
            throw new ZebraCertificateException("Failed to retrieve the private key contents", e);
        }

        return new String(privOut.toByteArray());
    }

    /**
     * Returns a KeyStore representing the contents of a certificate file.
     * @param stream an InputStream representing the contents of the selected certificate file.
     * @param password a string representing the password that will be used to decrypt the keykStore file.
     * @return a KeyStore object with the certificate file's contents.
     * @throws KeyStoreException if there is a problem reading the keyStore.
     * @throws IOException if there is a problem reading the file stream.
     */
    private KeyStore getPkcs12KeyStore(InputStream stream, String password) throws KeyStoreException, IOException {
        KeyStore pkcs12storeKeyStore = KeyStore.getInstance("PKCS12");

        // A null password is treated as the empty password, so a store without a password can be
        // opened by passing null.
        if (password == null) {
            password = "";
        }
        try {
            pkcs12storeKeyStore.load(stream, password.toCharArray());
        }
        catch (Exception e) {
            // This cause check must come before the IOException test. A load failure whose cause
            // is BadPaddingException is reported as a wrong password, not rethrown as IOException.
            if (e.getCause() != null && e.getCause() instanceof BadPaddingException) {
                throw new IllegalArgumentException("The provided password was incorrect.", e);
            }
            if (e instanceof IOException) {
                throw (IOException)e;
            }
            // Every other failure, such as a missing algorithm or an unreadable certificate,
            // becomes IllegalArgumentException, which the constructor turns into its password
            // message.
            throw new IllegalArgumentException("Failed to read contents of the certificate file - make sure that the provided password is correct.", e);
        }
        return pkcs12storeKeyStore;
    }

	/**
	 * Returns the first certificate from the selected certificate file.
	 * @return The Common Name (CN) of the first client certificate from the selected certificate file
	 * @throws ZebraCertificateException The certificate could not be parsed for a common name
	 */
	public String getCertificateCommonName() throws ZebraCertificateException {
		return getCertificateCommonName(this.firstAlias);
	}

	/**
	 * Returns the certificate from the selected certificate file based on the alias.
	 * @return The Common Name (CN) of the first client certificate from the selected certificate file 
	 * @param alias the string identifier of the keystore to retrieve
	 * @throws ZebraCertificateException The certificate could not be parsed for a common name
	 */
	public String getCertificateCommonName(String alias) throws ZebraCertificateException {
		if (this.keyStore==null){
			throw new ZebraCertificateException("The certificate file was not valid.");
		}
		if(!getAliases().contains(alias)) { 
			throw new ZebraCertificateException("The provided alias \""+alias+"\" was not found in the provided keystore.");
		}        
		CertUtilities certUtilities=new CertUtilities();
		Certificate[] certificateChain = certUtilities.getCertificateChain(alias, keyStore);
		// Index 0 of the chain is used, so this reads the first certificate's subject, not the
		// last.
		X509Certificate certificate=(X509Certificate)certificateChain[0];
		String commonName = "";
		try {
			X509CertificateHolder holder = new JcaX509CertificateHolder(certificate);
			// Only the first CN value is returned. A subject without a CN throws
			// ArrayIndexOutOfBoundsException, which is not converted to ZebraCertificateException.
			commonName = IETFUtils.valueToString(holder.getSubject().getRDNs(BCStyle.CN)[0].getFirst().getValue());
		} catch (CertificateEncodingException e) {
			throw new ZebraCertificateException("The certificate could not be parsed for a common name.", e);
		}        
		return commonName;
	}
	
	/**
	 * Returns the last certificate in the chain using the first record's alias.
	 * @return The Common Name (CN) of the last CA certificate from the selected certificate file
	 * @throws ZebraCertificateException The certificate could not be parsed for a common name
	 */
	public String getCaCommonName() throws ZebraCertificateException {
		return getCaCommonName(this.firstAlias);
	}

	/**
	 * Returns the last certificate from the certificate file based on the alias.
	 * @param alias the string identifier of the keystore to retrieve
	 * @return The Common Name (CN) of the last CA certificate from the selected certificate file 
	 * @throws ZebraCertificateException The certificate could not be parsed for a common name
	 */
	public String getCaCommonName(String alias) throws ZebraCertificateException {
		if (this.keyStore==null){
			throw new ZebraCertificateException("The certificate file was not valid.");
		}
		if(!getAliases().contains(alias)) {
			throw new ZebraCertificateException("The provided alias \""+alias+"\" was not found in the provided keystore.");
		}        

		CertUtilities certUtilities=new CertUtilities();
		Certificate[] certificateChain = certUtilities.getCertificateChain(alias, keyStore);
		// For a chain of length 1, this index is 0, so the result equals getCertificateCommonName
		// for the same alias.
		int lastIndex=certificateChain.length-1;
		X509Certificate rootCertificate=(X509Certificate)certificateChain[lastIndex];//get the last record, the root

		String commonName = "";
		try {
			X509CertificateHolder holder = new JcaX509CertificateHolder(rootCertificate);
			// The CN lookup has the same rule as above: the first CN only, and an uncaught
			// ArrayIndexOutOfBoundsException when the subject has none.
			commonName = IETFUtils.valueToString(holder.getSubject().getRDNs(BCStyle.CN)[0].getFirst().getValue());
		} catch (CertificateEncodingException e) {
			throw new ZebraCertificateException("The certificate could not be parsed for a common name.", e);
		}        
		return commonName;
	}

	/**
	 * @return the date that this certificate file expires.  If multiple certs are present the client cert expiration date will be returned (not the CA)
	 * @throws ZebraCertificateException if there is a problem reading the keyStore.
	 */
	public Date getCertificateExpirationDate() throws ZebraCertificateException{
		return getCertificateExpirationDate(this.firstAlias);
	}

	/**
	 * @param alias the string identifier of the certificate to retrieve.
	 * @return the date that this certificate file expires.  If multiple certs are present the client cert expiration date will be returned (not the CA)
	 * @throws ZebraCertificateException if there is a problem reading the keyStore.
	 */
	public Date getCertificateExpirationDate(String alias) throws ZebraCertificateException{
		if (this.keyStore==null){
			throw new ZebraCertificateException("The certificate file was not valid.");
		}
		if(!getAliases().contains(alias)) {
			throw new ZebraCertificateException("The provided alias \""+alias+"\" was not found in the provided keystore.");
		}        
		CertUtilities certUtilities=new CertUtilities();
		Certificate[] certificateChain=certUtilities.getCertificateChain(alias, keyStore);
		//just get the client certificate, the first one
		X509Certificate certificate=(X509Certificate)certificateChain[0];

		
		// getNotAfter() is the last instant the first chain certificate is valid, with no check
		// against the current time.
		return certificate.getNotAfter();
	}

	
	/**
	 * @return the date that the last certificate in the bundle expires.  
	 * It should be the root certificate expiration date.
	 * @throws ZebraCertificateException if there is a problem reading the keyStore.
	 */
	public Date getCaExpirationDate() throws ZebraCertificateException{
		return getCaExpirationDate(this.firstAlias);
	}


	/**
	 * @param alias the string identifier of the certificate to retrieve.
	 * @return the date that the last certificate in the bundle expires.  
	 * It should be the root certificate expiration date.
	 * @throws ZebraCertificateException if there is a problem reading the keyStore.
	 */
	public Date getCaExpirationDate(String alias) throws ZebraCertificateException{
		if (this.keyStore==null){
			throw new ZebraCertificateException("The certificate file was not valid.");
		}
		if(!getAliases().contains(alias)) {
			throw new ZebraCertificateException("The provided alias \""+alias+"\" was not found in the provided keystore.");
		}        

		CertUtilities certUtilities=new CertUtilities();
		Certificate[] certificateChain=certUtilities.getCertificateChain(alias, keyStore);
		//just get the last certificate, the CA
		X509Certificate certificate=(X509Certificate)certificateChain[certificateChain.length-1];
		
		// For a single-certificate chain, this is the same date that getCertificateExpirationDate
		// returns.
		return certificate.getNotAfter();
	}

	/**
	 * @param password the password to decrypt the keyStore
	 * @return the algorithm used by the keyStore the inital record (private key)
	 * @throws ZebraCertificateException
	 */
	public String getPrivateKeyAlgorithm(String password) throws ZebraCertificateException{
		return getPrivateKeyAlgorithm(this.firstAlias,password);
	}

	/**
	 * @param alias the string identifier for the desired record.
	 * @param password the password to decrypt the keyStore
	 * @return the algorithm used by the keyStore the inital record (private key)
	 * @throws ZebraCertificateException
	 */
	public String getPrivateKeyAlgorithm(String alias, String password) throws ZebraCertificateException{
		if (this.keyStore==null){
			throw new ZebraCertificateException("The certificate file was not valid.");
		}
		if(!getAliases().contains(alias)) {
			throw new ZebraCertificateException("The provided alias \""+alias+"\" was not found in the provided keystore.");
		}  
		CertUtilities certUtilities=new CertUtilities();
		try {
			// A wrong password surfaces as UnrecoverableKeyException and is rethrown with a fixed
			// message.
			return certUtilities.getPrivateKey(alias, password,keyStore).getAlgorithm();
		} catch (UnrecoverableKeyException e) {
			throw new ZebraCertificateException("Could not recover the key from the provided certificate keystore.", e);
		}
	}
	
	/**
	 * @param password the password to decrypt the keyStore
	 * @return the format used by the keyStore the inital record (private key)
	 * @throws ZebraCertificateException
	 */
	public String getPrivateKeyFormat(String password) throws ZebraCertificateException{
		return getPrivateKeyFormat(this.firstAlias,password);
	}
	
	/**
	 * @param alias the string identifier for the desired record.
	 * @param password the password to decrypt the keyStore
	 * @return the format used by the keyStore the inital record (private key)
	 * @throws ZebraCertificateException
	 */
	public String getPrivateKeyFormat(String alias, String password) throws ZebraCertificateException{
		if (this.keyStore==null){
			throw new ZebraCertificateException("The certificate file was not valid.");
		}
		if(!getAliases().contains(alias)) {
			throw new ZebraCertificateException("The provided alias \""+alias+"\" was not found in the provided keystore.");
		}  
		
		CertUtilities certUtilities = new CertUtilities();
		try {
				return certUtilities.getPrivateKey(alias, password, keyStore).getFormat();
		} catch (UnrecoverableKeyException e) {
			throw new ZebraCertificateException("Could not recover the key from the provided certificate keystore.", e);
		}
	}

	/**
	 * @return the issuer Principle name
	 * @throws ZebraCertificateException
	 */
	public String getCertificateIssuer() throws ZebraCertificateException {
		return getCertificateIssuer(this.firstAlias);

	}

	/**
	 * @param alias the string identifier for the desired record.
	 * @return the issuer Principle name
	 * @throws ZebraCertificateException
	 */
	public String getCertificateIssuer(String alias) throws ZebraCertificateException {
		if (this.keyStore == null) {
			throw new ZebraCertificateException("The certificate file was not valid.");
		}
		if(!getAliases().contains(alias)) {
			throw new ZebraCertificateException("The provided alias \""+alias+"\" was not found in the provided keystore.");
		}  
		
		CertUtilities certUtilities=new CertUtilities();
		Certificate[] certificateChain=certUtilities.getCertificateChain(alias, keyStore);
		X509Certificate certificate=(X509Certificate)certificateChain[0];

		// getName() returns the issuer in RFC 2253 form, for example "CN=Example CA,O=Example".
		return certificate.getIssuerX500Principal().getName();		
	}

	/**
	 * Returns the keystore used by the class.
	 * @return the KeyStore used by the class.
	 */
    public KeyStore getKeyStore() {
        // Callers receive the same KeyStore instance this object reads from, so any change made
        // through it is seen by every other getter.
        return keyStore;
    }

}
