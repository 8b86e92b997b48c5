/*
 * Turns an input file into the page images the OCR step consumes: PDFs are rendered page by page
 * with PDFBox, image formats ImageIO can read directly are decoded, and any other format is
 * refused.
 */
package com.mivolin.plugin.fileanalyzer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

class ImageConverter {
    private FileValidator validator;

    ImageConverter() {
        this.validator = new FileValidator();
    }

    List<BufferedImage> convertToImages(File inputFile) throws Exception {
        List<BufferedImage> images = new ArrayList<>();

        // Decided by name suffix, case-insensitively, before the image-format check.
        if (inputFile.getName().toLowerCase().endsWith(".pdf")) {
            images.addAll(convertPdfToImages(inputFile));
        } else if (validator.isDirectImageFile(inputFile)) {
            BufferedImage img = ImageIO.read(inputFile);
            // ImageIO.read returns null when no installed reader handles the file, which gives an
            // empty list rather than an error.
            if (img != null) images.add(img);
        } else {
            throw new UnsupportedOperationException("Format nicht unterstützt: " + inputFile.getName());
        }

        return images;
    }

    private List<BufferedImage> convertPdfToImages(File pdfFile) throws Exception {
        List<BufferedImage> images = new ArrayList<>();
        try (PDDocument document = Loader.loadPDF(pdfFile)) {
            PDFRenderer renderer = new PDFRenderer(document);
            int pages = document.getNumberOfPages();

            for (int i = 0; i < pages; i++) {
                // Pages are zero-indexed and rendered at 300 DPI, and all of them are held in
                // memory before the document closes.
                images.add(renderer.renderImageWithDPI(i, 300));
            }
        }
        return images;
    }
}
