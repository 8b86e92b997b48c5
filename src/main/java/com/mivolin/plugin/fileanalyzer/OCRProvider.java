/*
 * Contract for an OCR engine: name, info, availability check and image-to-words recognition.
 */
package com.mivolin.plugin.fileanalyzer;

import java.awt.image.BufferedImage;
import java.util.List;

interface OCRProvider {

    String getName();

    boolean isAvailable();

    List<String> recognizeText(BufferedImage image) throws Exception;

    String getInfo();
}
