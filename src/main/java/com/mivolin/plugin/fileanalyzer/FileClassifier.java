/*
 * Turns a file name's extension into a FileMetadata record: a coarse file type, a set of
 * descriptive tags, a readable description and, for paged formats, a page count marker. classify
 * extracts the extension once, asks determineFileType for the type string, then fills in tags and
 * description from its own switch. Both switches lowercase the extension and cover the same
 * extensions, so a recognized extension never gets type UNKNOWN. Only the name is inspected; file
 * contents are not read here.
 */
package com.mivolin.plugin.fileanalyzer;

import java.io.File;

class FileClassifier {

    /**
     * Does not throw for an unrecognized extension, which falls to the default branch with tag
     * UNKNOWN. Example: "Scan.JPG" gives extension "JPG", type RASTER_IMAGE, tags RASTER, LOSSY,
     * PHOTO and WEB, and page count 1.
     */
    FileMetadata classify(File file) {
        String extension = getFileExtension(file);
        String fileType = determineFileType(extension);
        FileMetadata metadata = new FileMetadata(file.getName(), fileType);

        // Lowercasing makes the match case-insensitive, while the default description below still
        // shows the extension in its original case.
        switch (extension.toLowerCase()) {
            case "png":
                metadata.addTags("RASTER", "LOSSLESS", "ALPHA", "WEB");
                metadata.setDescription("PNG - Portable Network Graphics");
                break;
            // Fall-through groups spelling variants of one format under one tag set and one
            // description; tif, heif, pgm/pbm, ps, nrw and srf use the same pattern.
            case "jpg":
            case "jpeg":
                metadata.addTags("RASTER", "LOSSY", "PHOTO", "WEB");
                metadata.setDescription("JPEG - Joint Photographic Experts Group");
                break;
            case "webp":
                metadata.addTags("RASTER", "MODERN", "LOSSY-LOSSLESS", "WEB", "HIGH-COMPRESSION");
                metadata.setDescription("WebP - Google Modern Image Format");
                break;
            case "bmp":
                metadata.addTags("RASTER", "UNCOMPRESSED", "LEGACY");
                metadata.setDescription("BMP - Bitmap Image");
                break;
            case "gif":
                metadata.addTags("RASTER", "ANIMATION-CAPABLE", "LOSSLESS", "WEB-LEGACY");
                metadata.setDescription("GIF - Graphics Interchange Format");
                break;
            case "tiff":
            case "tif":
                metadata.addTags("RASTER", "LOSSLESS", "HIGH-QUALITY", "ARCHIVAL");
                metadata.setDescription("TIFF - Tagged Image File Format");
                break;
            case "ico":
                metadata.addTags("ICON", "SMALL-RESOLUTION", "WINDOWS");
                metadata.setDescription("ICO - Windows Icon Format");
                break;
            case "heic":
            case "heif":
                metadata.addTags("RASTER", "MODERN", "APPLE", "HIGH-COMPRESSION", "MOBILE");
                metadata.setDescription("HEIC/HEIF - High Efficiency Image Container");
                break;
            case "avif":
                metadata.addTags("RASTER", "NEXT-GEN", "HIGH-COMPRESSION", "MODERN");
                metadata.setDescription("AVIF - AV1 Image File Format");
                break;
            case "ppm":
            case "pgm":
            case "pbm":
                metadata.addTags("RASTER", "PORTABLE-PIXMAP", "TEXT-BASED");
                metadata.setDescription("PPM/PGM/PBM - Portable Pixmap/Graymap/Bitmap");
                break;
            case "exr":
                metadata.addTags("RASTER", "HDR", "HIGH-DYNAMIC-RANGE", "VFX");
                metadata.setDescription("OpenEXR - HDR Image Format");
                break;
            case "svg":
                metadata.addTags("VECTOR", "SCALABLE", "XML-BASED", "WEB");
                metadata.setDescription("SVG - Scalable Vector Graphics");
                break;
            case "eps":
            case "ps":
                metadata.addTags("VECTOR", "POSTSCRIPT", "PRINT");
                metadata.setDescription("EPS/PS - Encapsulated PostScript");
                break;
            case "ai":
                metadata.addTags("VECTOR", "ADOBE", "PROPRIETARY");
                metadata.setDescription("AI - Adobe Illustrator");
                break;
            case "cdr":
                metadata.addTags("VECTOR", "CORELDRAW", "PROPRIETARY");
                metadata.setDescription("CDR - CorelDRAW");
                break;
            case "pdf":
                metadata.addTags("DOCUMENT", "PORTABLE", "MULTI-PAGE");
                metadata.setDescription("PDF - Portable Document Format");
                // Because setPageCount derives isMultiPage from pageCount > 1, this -1 marker
                // leaves isMultiPage false even though the MULTI-PAGE tag was just added.
                metadata.setPageCount(-1);
                break;
            // XPS gets the same -1 page count as PDF, and determineFileType puts both under
            // DOCUMENT, while docx, doc and odt become TEXT_DOCUMENT.
            case "xps":
                metadata.addTags("DOCUMENT", "MICROSOFT", "PRINT-LIKE", "MULTI-PAGE");
                metadata.setDescription("XPS - XML Paper Specification");
                metadata.setPageCount(-1);
                break;
            case "epub":
                metadata.addTags("EBOOK", "MULTI-PAGE", "TEXT-BASED");
                metadata.setDescription("EPUB - Electronic Publication");
                metadata.setPageCount(-1);
                break;
            // The Office and OpenDocument cases and epub also set -1; every case from dwg onward,
            // and all image cases, keep the constructor's default of 1.
            case "docx":
                metadata.addTags("DOCUMENT", "MICROSOFT-OFFICE", "MODERN", "MULTI-PAGE");
                metadata.setDescription("DOCX - Microsoft Word Document");
                metadata.setPageCount(-1);
                break;
            case "doc":
                metadata.addTags("DOCUMENT", "MICROSOFT-OFFICE", "LEGACY", "MULTI-PAGE");
                metadata.setDescription("DOC - Microsoft Word 97-2003 Document");
                metadata.setPageCount(-1);
                break;
            case "pptx":
                metadata.addTags("PRESENTATION", "MICROSOFT-OFFICE", "MODERN", "SLIDES");
                metadata.setDescription("PPTX - Microsoft PowerPoint Presentation");
                metadata.setPageCount(-1);
                break;
            case "ppt":
                metadata.addTags("PRESENTATION", "MICROSOFT-OFFICE", "LEGACY", "SLIDES");
                metadata.setDescription("PPT - Microsoft PowerPoint 97-2003");
                metadata.setPageCount(-1);
                break;
            case "odt":
                metadata.addTags("DOCUMENT", "LIBREOFFICE", "OPEN-STANDARD", "MULTI-PAGE");
                metadata.setDescription("ODT - OpenDocument Text");
                metadata.setPageCount(-1);
                break;
            case "odp":
                metadata.addTags("PRESENTATION", "LIBREOFFICE", "OPEN-STANDARD", "SLIDES");
                metadata.setDescription("ODP - OpenDocument Presentation");
                metadata.setPageCount(-1);
                break;
            case "dwg":
                metadata.addTags("CAD", "AUTOCAD", "PROPRIETARY", "TECHNICAL");
                metadata.setDescription("DWG - AutoCAD Drawing");
                break;
            case "dxf":
                metadata.addTags("CAD", "AUTOCAD", "INTERCHANGE", "TECHNICAL");
                metadata.setDescription("DXF - Drawing Exchange Format");
                break;
            // Each RAW case shares the tags RAW, CAMERA and UNPROCESSED and adds one brand tag, so
            // both the category and the brand can be read from the tags.
            case "cr2":
                metadata.addTags("RAW", "CANON", "CAMERA", "UNPROCESSED");
                metadata.setDescription("CR2 - Canon Raw 2");
                break;
            case "nef":
            case "nrw":
                metadata.addTags("RAW", "NIKON", "CAMERA", "UNPROCESSED");
                metadata.setDescription("NEF/NRW - Nikon Raw Format");
                break;
            case "arw":
            case "srf":
                metadata.addTags("RAW", "SONY", "CAMERA", "UNPROCESSED");
                metadata.setDescription("ARW/SRF - Sony Raw Format");
                break;
            case "raf":
                metadata.addTags("RAW", "FUJIFILM", "CAMERA", "UNPROCESSED");
                metadata.setDescription("RAF - Fujifilm Raw Format");
                break;
            case "rw2":
                metadata.addTags("RAW", "PANASONIC", "CAMERA", "UNPROCESSED");
                metadata.setDescription("RW2 - Panasonic Raw Format");
                break;
            case "orf":
                metadata.addTags("RAW", "OLYMPUS", "CAMERA", "UNPROCESSED");
                metadata.setDescription("ORF - Olympus Raw Format");
                break;
            case "dcm":
                metadata.addTags("MEDICAL", "DICOM", "SPECIALIZED", "XRAY-CT-MRI");
                metadata.setDescription("DCM - DICOM Medical Image");
                break;
            case "stl":
                metadata.addTags("3D", "STEREOLITHOGRAPHY", "CAD", "RENDERING-NEEDED");
                metadata.setDescription("STL - Stereolithography 3D Model");
                break;
            case "obj":
                metadata.addTags("3D", "WAVEFRONT", "RENDERING-NEEDED");
                metadata.setDescription("OBJ - Wavefront 3D Object");
                break;
            // Reached by extensions missing from the list above, and also by names without a
            // usable extension.
            default:
                metadata.addTags("UNKNOWN");
                metadata.setDescription("Unbekanntes Format: " + extension);
                break;
        }

        return metadata;
    }

    /**
     * Maps the extension to one of ten type strings, or UNKNOWN. A new format has to be added
     * here, in classify and in FileValidator's supported list; otherwise it is rejected by
     * validation or labelled UNKNOWN.
     */
    private String determineFileType(String extension) {
        switch (extension.toLowerCase()) {
            case "png":
            case "jpg":
            case "jpeg":
            case "webp":
            case "bmp":
            case "gif":
            case "tiff":
            case "tif":
            case "ico":
            case "heic":
            case "heif":
            case "avif":
            case "ppm":
            case "pgm":
            case "pbm":
            case "exr":
                // ico is grouped with the raster formats here, although classify tags it ICON
                // rather than RASTER.
                return "RASTER_IMAGE";

            case "svg":
            case "eps":
            case "ps":
            case "ai":
            case "cdr":
                return "VECTOR_IMAGE";

            case "pdf":
            case "xps":
                return "DOCUMENT";

            case "docx":
            case "doc":
            case "odt":
                return "TEXT_DOCUMENT";

            case "pptx":
            case "ppt":
            case "odp":
                return "PRESENTATION";

            case "epub":
                return "EBOOK";

            case "dwg":
            case "dxf":
                return "CAD_DRAWING";

            case "cr2":
            case "nef":
            case "nrw":
            case "arw":
            case "srf":
            case "raf":
            case "rw2":
            case "orf":
                return "RAW_IMAGE";

            case "dcm":
                return "MEDICAL_IMAGE";

            case "stl":
            case "obj":
                return "3D_MODEL";

            // Also the result for names that have no extension.
            default:
                return "UNKNOWN";
        }
    }

    private String getFileExtension(File file) {
        String name = file.getName();
        int lastDot = name.lastIndexOf('.');
        // Returns the text after the last dot with its case preserved. "scan.tar.PNG" gives "PNG".
        // ".hidden" has its dot at index 0 and gives an empty result, as does a name with no dot.
        // "file." also gives an empty result, because the substring starts at the end of the name.
        return lastDot > 0 ? name.substring(lastDot + 1) : "";
    }
}
