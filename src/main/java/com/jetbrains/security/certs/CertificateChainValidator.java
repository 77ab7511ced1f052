/*
 * Checks that an X.509 certificate chains to one trust anchor and appears in none of the supplied
 * CRLs, and returns the certificate wrapped in a MutableRef. validateChain reads the anchor and
 * the CRLs from the Result given at construction and builds a path from the target through a store
 * of caller-supplied certificates. It validates that path, then re-verifies every signature link
 * itself and runs an arithmetic self-check on RSA issuer keys. Algorithm names and messages come
 * from a static string table that is filled at class load and decoded lazily by decodeString. The
 * low 32 bits of the caller's long argument pick each table entry.
 */
package com.jetbrains.security.certs;

import com.jetbrains.O.O.S.S.O.k.s;
import com.jetbrains.security.crypto.MutableRef;
import com.jetbrains.security.crypto.Result;
import com.jetbrains.security.crypto.SignatureUtil;
import com.runtime.support.hooks.AgreementHooks;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CRL;
import java.security.cert.CertPath;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderResult;
import java.security.cert.CertPathValidator;
import java.security.cert.CertStore;
import java.security.cert.CertStoreParameters;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * One instance serves any number of validateChain calls against the same anchor and CRL bytes; the
 * only mutable state is the static flags array and the decode cache.
 */
public class CertificateChainValidator {

    /**
     * Holds two byte arrays: first is the encoded trust-anchor certificate read by
     * loadCertificate, and second is the CRL data parsed at the start of validateChain.
     */
    private final Result input;

    public CertificateChainValidator(Result input) {
        this.input = input;
    }

    /**
     * Parses input.first into a certificate, using a factory whose type name is taken from the
     * string table. The entry is picked by the low 32 bits of xxxx, so the caller must pass the
     * derived value that validateChain computes.
     */
    protected @NotNull Object loadCertificate(long xxxx) throws Exception {
        CertificateFactory certificateFactory = CertificateFactory.getInstance(decodeString(-1759282166, 1759309078, (int) xxxx));
        ByteArrayInputStream inputStream = new ByteArrayInputStream((byte[]) input.first);
        return certificateFactory.generateCertificate(inputStream);
    }

    /**
     * chainBytes is the target certificate and trustStores must hold only byte[] elements, each an
     * encoded certificate offered as a possible intermediate. Parse errors in the CRLs or the
     * target happen before the try block, so they propagate unchanged instead of becoming a
     * ProcessingException.
     */
    public final @NotNull Object validateChain(byte[] chainBytes, Collection trustStores, boolean checkCRL, long xxxx) throws Exception {
        CertificateFactory certificateFactory = CertificateFactory.getInstance(decodeString(1797779512, -1797781825, (int) xxxx));
        // Every CRL in input.second is parsed up front, but the CRLs are only consulted after the
        // chain has been verified.
        Collection<?> revocationLists = certificateFactory.generateCRLs(new ByteArrayInputStream((byte[]) input.second));
        X509Certificate checkedCert = (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(chainBytes));

        // Starts the set of certificates the path builder may use with the target itself; this
        // same set is later scanned against every CRL.
        Set<Certificate> untrustedCerts = new HashSet<>();
        untrustedCerts.add(checkedCert);

        // Each derived value is passed to exactly one helper (loadCertificate, findAlgorithm, the
        // s constructor, verify), so changing a constant changes what that helper receives.
        long x = xxxx ^ 0x52fc048c33L;
        long y = xxxx ^ 0x268d5aa8bfc9L;
        long z = xxxx ^ 0xb5dcb3ef6d3L;
        long w = xxxx ^ 0x538ae15c834L;

        boolean isVerified = false;
        // Stays 0 unless the RSA self-check fails (1) or any exception escapes the try body (2);
        // the failure message appends it only when it is positive.
        int errorCode = 0;
        try {
            // The anchor certificate from input.first becomes the only TrustAnchor, so any path
            // must end at it.
            X509Certificate certificate = (X509Certificate) loadCertificate(x);
            X509CertSelector targetConstraints = new X509CertSelector();
            targetConstraints.setCertificate(checkedCert);

            TrustAnchor trustAnchor = new TrustAnchor(certificate, null);
            Set<TrustAnchor> trustAnchors = Collections.singleton(trustAnchor);

            // The selector fixes the target, so the builder searches only for a path ending at
            // checkedCert.
            PKIXBuilderParameters buildParameters = new PKIXBuilderParameters(trustAnchors, targetConstraints);
            // The builder skips its own revocation checking; revocation is handled only by the CRL
            // loop after verification, and that loop runs whatever the value of checkCRL.
            buildParameters.setRevocationEnabled(false);
            if (!checkCRL) {
                // validate the path at the start of the certificate's validity period
                buildParameters.setDate(checkedCert.getNotBefore());
            }

            // A ClassCastException here, from a non-byte[] element, is caught below and reported
            // as error code 2.
            for (byte[] bytes : (Iterable<byte[]>) trustStores) {
                Certificate cert = certificateFactory.generateCertificate(new ByteArrayInputStream(bytes));
                untrustedCerts.add(cert);
            }
            // The collection store exposes the target plus every extra certificate to the builder;
            // equal encodings collapse in the HashSet.
            CertStoreParameters certStoreParameters = new CollectionCertStoreParameters(untrustedCerts);
            CertStore intermediateCertStore = CertStore.getInstance(decodeString(1797779515, -1797756113, (int) xxxx), certStoreParameters);
            buildParameters.addCertStore(intermediateCertStore);

            CertPathBuilder certPathBuilder = CertPathBuilder.getInstance(decodeString(1797779514, 1797771907, (int) xxxx));
            // build throws when no path reaches the anchor, which lands in the catch block as
            // error code 2.
            CertPathBuilderResult buildResult = certPathBuilder.build(buildParameters);
            CertPath validated = buildResult.getCertPath();
            // A null path leaves isVerified false, which yields the generic failure without an
            // error code.
            if (validated != null) {
                CertPathValidator validator
                        = CertPathValidator.getInstance(decodeString(1797779517, 1797759454, (int) xxxx));
                // This result only matters when the path has no certificates; otherwise the loop
                // below overwrites isVerified.
                isVerified = validator.validate(validated, buildParameters) != null;

                // The builder's path starts at the target and leaves out the anchor, so the anchor
                // certificate is appended below to close the chain.
                List<? extends Certificate> trustedCertificates = validated.getCertificates();
                if (trustedCertificates != null && !trustedCertificates.isEmpty()) {
                    List<Certificate> allCertificates = new ArrayList<>(trustedCertificates);
                    allCertificates.add(certificate);

                    X509Certificate cert = null;
                    // Walks adjacent pairs: cert holds the certificate whose signature is checked,
                    // and childCert is the next entry, whose key signs it. For a path [target,
                    // intermediate] plus anchor, the target is checked with the intermediate's
                    // key, then the intermediate with the anchor's key.
                    for (Object o : allCertificates) {
                        Certificate issuerCert = (Certificate) o;
                        X509Certificate childCert = X509Certificate.class.cast(issuerCert);
                        // The first element only seeds cert; no verification happens until the
                        // second element arrives.
                        if (cert == null) {
                            cert = childCert;
                        }
                        else {
                            PublicKey receiverPublicKey = childCert.getPublicKey();
                            String sigCertAlgorithm = cert.getSigAlgName();

                            // The signature algorithm name of the certificate being checked is
                            // looked up; a non-null result together with an RSA issuer key selects
                            // the custom verifier.
                            Result algorithmOid = SignatureUtil.findAlgorithm(y, sigCertAlgorithm);
                            if (algorithmOid != null && receiverPublicKey instanceof RSAPublicKey) {
                                // Builds the custom verifier's key from the issuer's RSA modulus
                                // and public exponent, with the derived z in between.
                                s algorithmParameters = new s(
                                        false,
                                        ((RSAPublicKey) receiverPublicKey).getModulus(),
                                        z,
                                        ((RSAPublicKey) receiverPublicKey).getPublicExponent());
                                // Only the to-be-signed portion is verified, as signature checks
                                // over X.509 certificates require, not the full encoding.
                                byte[] childCertBytes = cert.getTBSCertificate();
                                byte[] signature = cert.getSignature();
                                isVerified = SignatureUtil.verify(algorithmOid, algorithmParameters, childCertBytes, w, signature);
                            }
                            else {
                                // Fallback for non-RSA keys or unknown algorithm names: a standard
                                // JCA Signature named after the certificate's own algorithm, keyed
                                // with the issuer's public key.
                                Signature rsaVerifier = Signature.getInstance(sigCertAlgorithm);
                                rsaVerifier.initVerify(receiverPublicKey);
                                rsaVerifier.update(cert.getTBSCertificate());
                                isVerified = rsaVerifier.verify(cert.getSignature());
                            }

                            // The self-check runs only after a link has verified and only for RSA
                            // issuer keys; its failure turns the link into a failure with code 1.
                            if (isVerified && receiverPublicKey instanceof RSAPublicKey) {
                                if (!modPowSelfCheck(
                                        ((RSAPublicKey) receiverPublicKey).getPublicExponent(),
                                        ((RSAPublicKey) receiverPublicKey).getModulus()).get()) {
                                    isVerified = false;
                                    errorCode = 1;
                                }
                            }

                            // On success the issuer becomes the next certificate to check; on
                            // failure the walk stops, leaving isVerified false for the throw
                            // below.
                            if (isVerified) {
                                cert = childCert;
                            }
                            else {
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception in path building, validation or the link checks is folded into error
            // code 2, and the original exception is dropped.
            isVerified = false;
            errorCode = 2;
        }
        if (! isVerified) {
            String errorCodeStr = "";
            // Example: errorCode 2 builds the table's prefix entry followed by "2"; errorCode 0
            // leaves the suffix empty.
            if (errorCode > 0) {
                errorCodeStr = decodeString(1797779516, 1797756778, (int) xxxx) + errorCode + "";
            }
            throw new ProcessingException(this, decodeString(1797779519, 1797753058, (int) xxxx) + errorCodeStr);
        }

        // Every CRL is tested against every certificate in untrustedCerts, which holds the target
        // and all caller-supplied certificates, including any the built path did not use; the
        // first hit throws.
        for (Iterator iterator = revocationLists.iterator(); iterator.hasNext();) {
            CRL revocationList = (CRL) iterator.next();
            for (Certificate trustedCert : untrustedCerts) {
                if (revocationList.isRevoked(trustedCert)) {
                    throw new RevocationException(this, decodeString(1797779518, 1797759652, (int) xxxx));
                }
            }
        }

        // The target certificate, not the built path, is returned to the caller.
        MutableRef result = MutableRef.of(checkedCert);
        // When AgreementHooks reports active, the static flags are replaced with a fresh
        // one-element zero array, which is visible through getFlags.
        if (AgreementHooks.isActive()) {
            setFlags(new int[1]);
        }
        return result;
    }

    // Checks that BigInteger arithmetic on the key's modulus behaves as expected.
    private static Supplier<Boolean> modPowSelfCheck(BigInteger exponent, BigInteger modulus) {
        // The check runs each time get() is called, with a new random probe each time, so repeated
        // calls use different values.
        return () -> {
            // The probe's bit size is half the modulus size, and never below 128 bits; for a
            // 2048-bit modulus the probe is a random number below 2^1024.
            BigInteger probe = new BigInteger(Math.max(modulus.bitLength() >> 1, 128), new Random());
            // (modulus × probe) / modulus must give back probe exactly; BigInteger division
            // truncates, so any other result means the arithmetic is broken.
            if (!probe.equals(modulus.multiply(probe).divide(modulus))) {
                return false;
            }
            // Compares the library's modPow with the loop in modularPow; equals on the Object
            // result works because modularPow always returns a BigInteger.
            return probe.modPow(exponent, modulus).equals(modularPow(probe, exponent, modulus));
        };
    }

    // Square-and-multiply modular exponentiation.
    private static Object modularPow(BigInteger base, BigInteger exponent, BigInteger modulus) {
        // Any number modulo 1 is 0, so the loop is skipped.
        if (BigInteger.ONE.equals(modulus)) {
            return BigInteger.ZERO;
        }
        // With exponent 0 or negative the loop exits at once and 1 is returned unreduced.
        BigInteger result = BigInteger.ONE;
        base = base.mod(modulus);
        while (true) {
            if (exponent.compareTo(BigInteger.ZERO) <= 0) {
                break;
            }
            // Example: base 4, exponent 13 (binary 1101), modulus 497. The result goes 1, 4, 4,
            // then 1024 mod 497 = 30, then 30 × 429 mod 497 = 445, while the base squares through
            // 16, 256 and 429.
            if (exponent.testBit(0)) {
                result = result.multiply(base).mod(modulus);
            }
            // Shifting consumes one exponent bit per pass, so the loop runs once for each bit of
            // the exponent.
            exponent = exponent.shiftRight(1);
            base = base.multiply(base).mod(modulus);
        }
        return result;
    }

    /**
     * Set to null during class initialisation and replaced by validateChain when AgreementHooks is
     * active; it is shared by all instances and threads without synchronisation.
     */
    private static int[] flags;
    /**
     * Eight encoded entries, indexed by the slot that decodeString computes.
     */
    private static final String[] encodedStrings;
    /**
     * Cache of decoded entries, parallel to encodedStrings; a null slot means not yet decoded.
     */
    private static final String[] decodedStrings;

    // Builds the encoded string table from two chunked blocks.
    static {
        // The table has a fixed size of eight, so the two blocks together must yield at most eight
        // chunks.
        String[] strings = new String[8];
        int index = 0;

        // Resets the shared flags before anything else in the class runs.
        CertificateChainValidator.setFlags(null);
        String string = "";
        int length = "".length();
        // The first chunk's length is given here; each later chunk's length is the character that
        // follows the previous chunk.
        char chunkLength = 5;
        int position = -1;
        int key = 75;
        boolean secondBlock = false;
        while (true) {
            position++;
            // position is incremented before slicing, which skips the length character; for the
            // first chunk it moves from -1 to 0.
            char[] decodedChunk = string.substring(position, position + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                // The mask cycles through seven values by character index, so characters 0 and 7
                // use the same mask.
                switch (j % 7) {
                    case 0: mask = 86; break;
                    case 1: mask = 18; break;
                    case 2: mask = 51; break;
                    case 3: mask = 82; break;
                    case 4: mask = 113; break;
                    case 5: mask = 10; break;
                    default: mask = 37; break;
                }
                // Each character is XORed with key ^ mask; for key 75 and index 0 that is 75 ^ 86
                // = 29.
                decodedChunk[j] = (char) (decodedChunk[j] ^ (key ^ mask));
            } while (++j < decodedChunk.length);
            strings[index++] = new String(decodedChunk).intern();
            // Moves position to the length character of the next chunk, or past the end of the
            // block.
            position += chunkLength;
            if (position < length) {
                chunkLength = string.charAt(position);
                continue;
            }
            // After the first block runs out, the second block is set up once; the second
            // exhaustion ends the loop.
            if (secondBlock) {
                break;
            }
            string = "";
            length = "".length();
            // The second block starts with chunk length 'P' (80) and key 85, and position resets
            // to -1 so its first chunk starts at 0.
            chunkLength = 'P';
            position = -1;
            key = 85;
            secondBlock = true;
        }
        encodedStrings = strings;
        // Starts empty; decodeString fills it one slot at a time.
        decodedStrings = new String[8];
    }

    public static void setFlags(int[] flags) {
        CertificateChainValidator.flags = flags;
    }

    public static int[] getFlags() {
        return flags;
    }

    // Decodes an entry of the string table on first use and caches it.
    private static String decodeString(int code, int seed, int key) {
        // The slot must fall in 0–7, or the array access throws; only the low 16 bits of code ^
        // key ^ 0xFFFFF28F count.
        int slot = 0xffff & (code ^ key ^ 0xFFFFF28F);
        // Decoding happens once per slot; later calls with the same slot return the cached string,
        // even if they pass a different seed.
        if (decodedStrings[slot] == null) {
            char[] chars = encodedStrings[slot].toCharArray();
            int mask;
            // The low byte of the first encoded character picks one value from this 256-entry
            // table, and that value is subtracted from both starting shift bytes.
            switch (chars[0] & 0xff) {
                case 0: mask = 37; break;
                case 1: mask = 117; break;
                case 2: mask = 85; break;
                case 3: mask = 33; break;
                case 4: mask = 100; break;
                case 5: mask = 59; break;
                case 6: mask = 245; break;
                case 7: mask = 240; break;
                case 8: mask = 78; break;
                case 9: mask = 224; break;
                case 10: mask = 235; break;
                case 11: mask = 36; break;
                case 12: mask = 76; break;
                case 13: mask = 209; break;
                case 14: mask = 161; break;
                case 15: mask = 169; break;
                case 16: mask = 47; break;
                case 17: mask = 171; break;
                case 18: mask = 190; break;
                case 19: mask = 187; break;
                case 20: mask = 236; break;
                case 21: mask = 214; break;
                case 22: mask = 130; break;
                case 23: mask = 135; break;
                case 24: mask = 203; break;
                case 25: mask = 148; break;
                case 26: mask = 146; break;
                case 27: mask = 223; break;
                case 28: mask = 60; break;
                case 29: mask = 225; break;
                case 30: mask = 142; break;
                case 31: mask = 157; break;
                case 32: mask = 21; break;
                case 33: mask = 154; break;
                case 34: mask = 55; break;
                case 35: mask = 182; break;
                case 36: mask = 43; break;
                case 37: mask = 65; break;
                case 38: mask = 140; break;
                case 39: mask = 90; break;
                case 40: mask = 205; break;
                case 41: mask = 137; break;
                case 42: mask = 152; break;
                case 43: mask = 149; break;
                case 44: mask = 186; break;
                case 45: mask = 155; break;
                case 46: mask = 124; break;
                case 47: mask = 18; break;
                case 48: mask = 110; break;
                case 49: mask = 204; break;
                case 50: mask = 4; break;
                case 51: mask = 67; break;
                case 52: mask = 25; break;
                case 53: mask = 234; break;
                case 54: mask = 237; break;
                case 55: mask = 51; break;
                case 56: mask = 93; break;
                case 57: mask = 116; break;
                case 58: mask = 42; break;
                case 59: mask = 87; break;
                case 60: mask = 131; break;
                case 61: mask = 68; break;
                case 62: mask = 38; break;
                case 63: mask = 22; break;
                case 64: mask = 123; break;
                case 65: mask = 101; break;
                case 66: mask = 192; break;
                case 67: mask = 74; break;
                case 68: mask = 175; break;
                case 69: mask = 246; break;
                case 70: mask = 221; break;
                case 71: mask = 249; break;
                case 72: mask = 230; break;
                case 73: mask = 102; break;
                case 74: mask = 81; break;
                case 75: mask = 179; break;
                case 76: mask = 115; break;
                case 77: mask = 136; break;
                case 78: mask = 163; break;
                case 79: mask = 183; break;
                case 80: mask = 62; break;
                case 81: mask = 168; break;
                case 82: mask = 208; break;
                case 83: mask = 201; break;
                case 84: mask = 88; break;
                case 85: mask = 184; break;
                case 86: mask = 233; break;
                case 87: mask = 160; break;
                case 88: mask = 141; break;
                case 89: mask = 176; break;
                case 90: mask = 144; break;
                case 91: mask = 200; break;
                case 92: mask = 217; break;
                case 93: mask = 17; break;
                case 94: mask = 165; break;
                case 95: mask = 61; break;
                case 96: mask = 164; break;
                case 97: mask = 50; break;
                case 98: mask = 41; break;
                case 99: mask = 139; break;
                case 100: mask = 220; break;
                case 101: mask = 125; break;
                case 102: mask = 19; break;
                case 103: mask = 56; break;
                case 104: mask = 13; break;
                case 105: mask = 114; break;
                case 106: mask = 178; break;
                case 107: mask = 63; break;
                case 108: mask = 44; break;
                case 109: mask = 174; break;
                case 110: mask = 105; break;
                case 111: mask = 151; break;
                case 112: mask = 2; break;
                case 113: mask = 73; break;
                case 114: mask = 228; break;
                case 115: mask = 226; break;
                case 116: mask = 170; break;
                case 117: mask = 215; break;
                case 118: mask = 69; break;
                case 119: mask = 7; break;
                case 120: mask = 27; break;
                case 121: mask = 232; break;
                case 122: mask = 255; break;
                case 123: mask = 97; break;
                case 124: mask = 177; break;
                case 125: mask = 196; break;
                case 126: mask = 238; break;
                case 127: mask = 219; break;
                case 128: mask = 106; break;
                case 129: mask = 134; break;
                case 130: mask = 91; break;
                case 131: mask = 98; break;
                case 132: mask = 191; break;
                case 133: mask = 211; break;
                case 134: mask = 242; break;
                case 135: mask = 111; break;
                case 136: mask = 121; break;
                case 137: mask = 252; break;
                case 138: mask = 45; break;
                case 139: mask = 83; break;
                case 140: mask = 213; break;
                case 141: mask = 118; break;
                case 142: mask = 96; break;
                case 143: mask = 84; break;
                case 144: mask = 197; break;
                case 145: mask = 199; break;
                case 146: mask = 180; break;
                case 147: mask = 71; break;
                case 148: mask = 222; break;
                case 149: mask = 231; break;
                case 150: mask = 193; break;
                case 151: mask = 239; break;
                case 152: mask = 253; break;
                case 153: mask = 16; break;
                case 154: mask = 3; break;
                case 155: mask = 79; break;
                case 156: mask = 227; break;
                case 157: mask = 251; break;
                case 158: mask = 143; break;
                case 159: mask = 119; break;
                case 160: mask = 122; break;
                case 161: mask = 120; break;
                case 162: mask = 39; break;
                case 163: mask = 254; break;
                case 164: mask = 127; break;
                case 165: mask = 86; break;
                case 166: mask = 206; break;
                case 167: mask = 158; break;
                case 168: mask = 150; break;
                case 169: mask = 34; break;
                case 170: mask = 54; break;
                case 171: mask = 53; break;
                case 172: mask = 188; break;
                case 173: mask = 241; break;
                case 174: mask = 11; break;
                case 175: mask = 153; break;
                case 176: mask = 26; break;
                case 177: mask = 207; break;
                case 178: mask = 28; break;
                case 179: mask = 172; break;
                case 180: mask = 5; break;
                case 181: mask = 94; break;
                case 182: mask = 80; break;
                case 183: mask = 212; break;
                case 184: mask = 46; break;
                case 185: mask = 29; break;
                case 186: mask = 243; break;
                case 187: mask = 6; break;
                case 188: mask = 129; break;
                case 189: mask = 12; break;
                case 190: mask = 250; break;
                case 191: mask = 49; break;
                case 192: mask = 128; break;
                case 193: mask = 40; break;
                case 194: mask = 138; break;
                case 195: mask = 112; break;
                case 196: mask = 216; break;
                case 197: mask = 99; break;
                case 198: mask = 9; break;
                case 199: mask = 185; break;
                case 200: mask = 30; break;
                case 201: mask = 113; break;
                case 202: mask = 108; break;
                case 203: mask = 248; break;
                case 204: mask = 58; break;
                case 205: mask = 167; break;
                case 206: mask = 89; break;
                case 207: mask = 72; break;
                case 208: mask = 229; break;
                case 209: mask = 166; break;
                case 210: mask = 202; break;
                case 211: mask = 0; break;
                case 212: mask = 92; break;
                case 213: mask = 195; break;
                case 214: mask = 23; break;
                case 215: mask = 20; break;
                case 216: mask = 70; break;
                case 217: mask = 95; break;
                case 218: mask = 1; break;
                case 219: mask = 147; break;
                case 220: mask = 156; break;
                case 221: mask = 189; break;
                case 222: mask = 103; break;
                case 223: mask = 244; break;
                case 224: mask = 132; break;
                case 225: mask = 181; break;
                case 226: mask = 145; break;
                case 227: mask = 57; break;
                case 228: mask = 194; break;
                case 229: mask = 126; break;
                case 230: mask = 159; break;
                case 231: mask = 173; break;
                case 232: mask = 48; break;
                case 233: mask = 64; break;
                case 234: mask = 104; break;
                case 235: mask = 66; break;
                case 236: mask = 218; break;
                case 237: mask = 162; break;
                case 238: mask = 77; break;
                case 239: mask = 15; break;
                case 240: mask = 247; break;
                case 241: mask = 198; break;
                case 242: mask = 24; break;
                case 243: mask = 75; break;
                case 244: mask = 133; break;
                case 245: mask = 31; break;
                case 246: mask = 109; break;
                case 247: mask = 35; break;
                case 248: mask = 52; break;
                case 249: mask = 14; break;
                case 250: mask = 32; break;
                case 251: mask = 10; break;
                case 252: mask = 210; break;
                case 253: mask = 8; break;
                case 254: mask = 107; break;
                default: mask = 82; break;
            }
            // The starting bytes come from key ^ seed: the low byte and the second byte, each
            // minus mask and wrapped into 0–255.
            int lowShift = ((key ^ seed) & 0xff) - mask;
            if (lowShift < 0) lowShift += 256;
            int highShift = (((key ^ seed) & 0xffff) >>> 8) - mask;
            if (highShift < 0) highShift += 256;
            // Even and odd positions use separate running bytes, so each half of the characters
            // forms its own chain.
            for (int i = 0; i < chars.length; ++i) {
                if (i % 2 == 0) {
                    chars[i] ^= lowShift;
                    // Rotates the running byte right by 3 within eight bits (0x01 becomes 0x20)
                    // and mixes in the decoded character, so each output depends on every earlier
                    // character in the same chain.
                    lowShift = ((lowShift >>> 3 | lowShift << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] ^= highShift;
                    highShift = ((highShift >>> 3 | highShift << 5) ^ chars[i]) & 0xff;
                }
            }
            // Interning makes repeated decodes and table lookups share one String instance.
            decodedStrings[slot] = new String(chars).intern();
        }
        return decodedStrings[slot];
    }
}
