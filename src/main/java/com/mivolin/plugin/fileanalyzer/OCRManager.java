/*
 * Keeps an ordered list of OCR providers and one active provider. initialize picks the first
 * available provider in list order, switchProvider can replace it by name, and recognizeText
 * delegates to whichever provider is active. Because of that delegation, initialize or a
 * successful switch must come before recognizeText.
 */
package com.mivolin.plugin.fileanalyzer;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

class OCRManager {
    private List<OCRProvider> providers;
    private OCRProvider activeProvider;

    OCRManager() {
        this.providers = new ArrayList<>();
        initializeProviders();
    }

    private void initializeProviders() {
        providers.add(new TesseractOCRProvider());
        // Weitere Provider hier hinzufügen
    }

    boolean initialize() {
        for (OCRProvider provider : providers) {
            if (provider.isAvailable()) {
                activeProvider = provider;
                System.out.println("OCR: " + provider.getName() + " - " + provider.getInfo());
                return true;
            }
        }
        // Cleared on failure, so a provider chosen earlier does not stay active.
        activeProvider = null;
        return false;
    }

    List<String> recognizeText(BufferedImage image) throws Exception {
        if (activeProvider == null) {
            throw new RuntimeException("Kein OCR-Provider initialisiert");
        }
        return activeProvider.recognizeText(image);
    }

    OCRProvider getActiveProvider() {
        return activeProvider;
    }

    /**
     * Probes isAvailable on every call; nothing is cached.
     */
    List<OCRProvider> getAvailableProviders() {
        List<OCRProvider> available = new ArrayList<>();
        for (OCRProvider provider : providers) {
            if (provider.isAvailable()) {
                available.add(provider);
            }
        }
        return available;
    }

    boolean switchProvider(String providerName) {
        for (OCRProvider provider : providers) {
            // Substring match on the name; the first available match in list order wins, and a
            // failed switch keeps the current provider.
            if (provider.getName().contains(providerName) && provider.isAvailable()) {
                activeProvider = provider;
                System.out.println("Gewechselt zu: " + provider.getName());
                return true;
            }
        }
        System.out.println("Provider nicht verfügbar: " + providerName);
        return false;
    }
}
