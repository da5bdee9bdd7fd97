/*
 * Checks getDocumentType: extensions match ignoring case, and the x-suffixed forms join their base
 * type.
 */
package app.files;

import static org.junit.Assert.assertEquals;

import app.files.MediaQuery.DocumentType;

import org.junit.Test;

public class MediaQueryTest {

    @Test
    public void documentTypeNeedsDottedExtension() {
        // The dotless "rpdf" and the unlisted .txt both give NONE.
        String[] names = {"r.PDF", "r.doc", "r.docx", "r.xls", "r.XLSX", "r.ppt", "r.pptx", "rpdf", "r.txt"};
        DocumentType[] types = {DocumentType.PDF, DocumentType.DOC, DocumentType.DOC, DocumentType.XLS,
                DocumentType.XLS, DocumentType.PPT, DocumentType.PPT, DocumentType.NONE, DocumentType.NONE};
        for (int i = 0; i < names.length; i++) assertEquals(names[i], types[i], MediaQuery.getDocumentType(names[i]));
    }
}
