/*
 * Plain settings holder; Lombok generates a getter and a setter for each field and the no-argument
 * constructor.
 */
package com.veldano.apponsor.client.lib.conf;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The app's settings for ApponsorManager.init. App key and public key (the service's RSA key,
 * Base64 X.509) are required.
 */
@Getter
@Setter
@NoArgsConstructor
public class ApponsorConfiguration {

    private String appKey;
    private String publicKey;
    private String appName;
    private String appDescription;
    private String appURL;
    private String alternativMarketLink;
    private String appEmail;
    /**
     * ProfileSerializer.getCountry falls back to this code only when neither SIM nor network
     * report a country.
     */
    private String emulatorCountryISOCode;
}
