/*
 * Stand-in for kellinwood's zipsigner (ZipSigner), which no registry serves. It signs for real by
 * handing on to the served com.android.tools.build:apksig (APK Signature Scheme v1 and v2). No key
 * ships with the project: the key named by the key mode ("testkey") is made once on this machine
 * with the JDK's keytool into ~/.zipsigner/<keymode>.p12 (a PKCS12 store, password "android" as for
 * a debug keystore) and reused afterwards.
 */
package kellinwood.security.zipsigner;

import com.android.apksig.ApkSigner;
import com.android.apksig.KeyConfig;
import com.android.apksig.apk.ApkFormatException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;

/**
 * Signing with the "testkey" mode uses a key generated on this machine on first use, so signatures
 * differ between machines. kellinwood's signer instead loads a test key and certificate bundled in
 * its own jar.
 */
public class ZipSigner {

    private static final char[] STORE_PASSWORD = "android".toCharArray();

    private String keymode = "testkey";

    /** Declares the reflective exceptions the app's callers catch; this stand-in loads nothing by reflection. */
    public ZipSigner() throws ClassNotFoundException, IllegalAccessException, InstantiationException {
    }

    /** The key mode names the key (its alias and its store's file name). */
    public void setKeymode(String keymode) {
        this.keymode = keymode;
    }

    public void signZip(String inputFile, String outputFile) throws IOException, GeneralSecurityException {
        KeyStore.PrivateKeyEntry key = loadKey(keymode);
        ApkSigner.SignerConfig signer = new ApkSigner.SignerConfig.Builder(keymode, new KeyConfig.Jca(key.getPrivateKey()),
                Collections.singletonList((X509Certificate) key.getCertificate())).build();
        try {
            new ApkSigner.Builder(Collections.singletonList(signer))
                    .setInputApk(new File(inputFile))
                    .setOutputApk(new File(outputFile))
                    .setV1SigningEnabled(true)
                    .setV2SigningEnabled(true)
                    .build()
                    .sign();
        } catch (ApkFormatException e) {
            throw new IOException("Not a signable APK: " + inputFile, e);
        }
    }

    /** Loads the key named alias, making its store with keytool the first time. */
    private static synchronized KeyStore.PrivateKeyEntry loadKey(String alias) throws IOException, GeneralSecurityException {
        File store = new File(new File(System.getProperty("user.home"), ".zipsigner"), alias + ".p12");
        if (!store.isFile())
            makeKey(store, alias);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, STORE_PASSWORD);
        }
        return (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, new KeyStore.PasswordProtection(STORE_PASSWORD));
    }

    private static void makeKey(File store, String alias) throws IOException {
        File dir = store.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs())
            throw new IOException("Cannot create " + dir);
        File temp = File.createTempFile(alias, ".p12.tmp", dir);
        if (!temp.delete()) // keytool refuses to write into an existing empty file
            throw new IOException("Cannot replace " + temp);
        String password = new String(STORE_PASSWORD);
        Process keytool = new ProcessBuilder(Arrays.asList(
                System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-noprompt",
                "-alias", alias, "-keyalg", "RSA", "-keysize", "2048", "-validity", "10000",
                "-dname", "CN=" + alias + ", O=ZipSigner stand-in",
                "-storetype", "PKCS12", "-keystore", temp.getPath(),
                "-storepass", password, "-keypass", password))
                .redirectErrorStream(true)
                .start();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try (InputStream in = keytool.getInputStream()) {
            in.transferTo(output);
            int exit = keytool.waitFor();
            if (exit != 0 || !temp.isFile())
                throw new IOException("keytool failed (" + exit + "): " + output);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            keytool.destroy();
            throw new IOException("Interrupted while making the signing key", e);
        }
        Files.move(temp.toPath(), store.toPath(), StandardCopyOption.ATOMIC_MOVE);
    }
}
