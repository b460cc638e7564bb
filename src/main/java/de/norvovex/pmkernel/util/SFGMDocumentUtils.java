package de.norvovex.pmkernel.util;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.MathUtils;

/**
 * Collection of utils for SFMG.
 * @see Document
 *
 */
public class SFGMDocumentUtils {

    /**
     * The document whose ok fields are set.
     */
    private Document document;

    /**
     * Constructor
     *
     * @param document
     */
    public SFGMDocumentUtils(Document document) {
        this.document = document;
    }

    /**
     * Set all ok fields.
     */
    public void setOkFields() {
        // Each call compares one measured field against the linked project's nominal value and its
        // plus and minus tolerances and stores the result in the named ok field.
        setOkField("A1BraceletOK", "A1Bracelet", "HoleAppend", "TolHPApp", "WOTolHPApp");
        setOkField("A2BraceletOK", "A2Bracelet", "BuckleAppend", "TolBPApp", "WOTolBPApp");

        setOkField("B1BraceletOK", "B1Bracelet", "TBEM", "TolEM", "WOTolEM");
        setOkField("B2BraceletOK", "B2Bracelet", "TBP", "TolBP", "WOTolBP");

        setOkField("C1BraceletOK", "C1Bracelet", "LenHolePart", "TolLenHolePart", "WOTolLenHolePart");
        setOkField("C2BraceletOK", "C2Bracelet", "LenBuckPart", "TolLenBuckPart", "WOTolLenBuckPart");

        setOkField("DBraceletOK", "DBracelet", "DistanceTip2", "TolDistanceTip", "WOTolDistanceTip");
        setOkField("EBraceletOK", "EBracelet", "DistHoles2", "TolDistHoles", "WOTolDistHoles");
        setOkField("FBraceletOK", "FBracelet", "DiaFH2", "TolDiaFH", "WOTolDiaFH");

        setOkField("F1BraceletOK", "F1Bracelet", "FuncHoleWidth", "TolFuncHoleWidth", "WOTolFuncHoleWidth");
        setOkField("F2BraceletOK", "F2Bracelet", "FuncHoleDepth", "TolFuncHoleDepth", "WOTolFuncHoleDepth");

        setOkField("OBraceletOK", "OBracelet", "DiaPinHP", "TolDiaPinHPBDD", "WOTolDiaPinHPBDD");
        setOkField("PBraceletOK", "PBracelet", "DiaPinBP", "TolDiaPinBPBDD", "WOTolDiaPinBPBDD");
        setOkField("QBraceletOK", "QBracelet", "DiaPinBP2", "TolDiaPinBP2", "WOTolDiaPinBP2");

        setOkField("H1BraceletOK", "H1Bracelet", "ThickHolePart", "TolThickHolePart", "WOTolThickHolePart");
        setOkField("H2BraceletOK", "H2Bracelet", "ThickBuckPart", "TolThickBuckPart", "WOTolThickBuckPart");
        setOkField("H1BraceletBOK", "H1BraceletB", "ThickHPBDDCrown", "TolThickHPBDDCrown", "WOTolThickHPBDDCrown");
        setOkField("H2BraceletBOK", "H2BraceletB", "ThickBPBDDCrown", "TolThickBPBDDCrown", "WOTolThickBPBDDCrown");

        setOkField("L1BraceletOK", "L1Bracelet", "ThicknessTip", "TolThicknessTip", "WOTolThicknessTip");
        setOkField("L2BraceletOK", "L2Bracelet", "ThicknessBuck", "TolThicknessBuck", "WOTolThicknessBuck");
        setOkField("IBraceletOK", "IBracelet", "ThicknessRim", "TolThicknessRim", "WOTolThicknessRim");
        setOkField("JBraceletOK", "JBracelet", "ThornHoleW2", "TolThornHoleW", "WOTolThornHoleW");
        setOkField("KBraceletOK", "KBracelet", "ThornHoleD2", "TolThornHoleD", "WOTolThornHoleD");

        setOkField("N1BraceletOK", "N1Bracelet", "EyeThickHP", "TolEyeThickHP", "WOTolEyeThickHP");
        setOkField("N2BraceletOK", "N2Bracelet", "EyeThickBP", "TolEyeThickBP", "WOTolEyeThickBP");
        setOkField("N3BraceletOK", "N3Bracelet", "EyeThickBP2", "TolEyeThickBP2", "WOTolEyeThickBP2");

        setOkField("M1BraceletOK", "M1Bracelet", "BFLoop", "TolBFLoopBDD", "WOTolBFLoopBDD");
        setOkField("M2BraceletOK", "M2Bracelet", "BLLoop", "TolBLLoopBDD", "WOTolBLLoopBDD");

        //CutouHole
        setOkField("R1BraceletOK", "R1Bracelet", "CutWidAppHole", "CutWidAppHoleTolP", "CutWidAppHoleTolM");
        setOkField("R2BraceletOK", "R2Bracelet", "CutDepAppHole", "CutDepAppHoleTolP", "CutDepAppHoleTolM");

        //CutouBuckle
        setOkField("R3BraceletOK", "R3Bracelet", "CutWidAppBrac", "CutWidAppBracTolP", "CutWidAppBracTolM");
        setOkField("R4BraceletOK", "R4Bracelet", "CutDepAppBrac", "CutDepAppBracTolP", "CutDepAppBracTolM");

        setOkField("MC0101OK", "MC0101", "MC0101", "TolMC0101", "WOTolMC0101");
        setOkField("MC0102OK", "MC0102", "MC0102", "TolMC0102", "WOTolMC0102");
        setOkField("MC0103OK", "MC0103", "MC0103", "TolMC0103", "WOTolMC0103");
        setOkField("MC0104OK", "MC0104", "MC0104", "TolMC0104", "WOTolMC0104");
        setOkField("MC0105OK", "MC0105", "MC0105", "TolMC0105", "WOTolMC0105");
    }

    /**
     * Set ok field.
     * 
     * @param okField
     * @param field
     * @param projectField
     * @param projectFieldTolPlus
     * @param projectFieldTolMinus 
     */
    private void setOkField(String okField, String field, String projectField, String projectFieldTolPlus, String projectFieldTolMinus) {
        Application application = document.getApplication();
        boolean isOK = false;
        double tolerancePlus = 0;
        double toleranceMinus = 0;

        Document project = null;
        try {
            // An AccessException leaves project null without logging, which yields false for this
            // ok field.
            project = document.followLink("Project", false);
        } catch (DataNotFoundException e) {
            application.log(e);
        } catch (AccessException e) {
        }

        if (project != null && !document.getValue(field).isNull() && !project.getValue(projectField).isNull()) {
            double actualValue = document.doubleValue(field);
            double projectValue = project.doubleValue(projectField);

            // A null tolerance counts as zero, so with both tolerances null the value must equal
            // the nominal value exactly.
            if (!project.getValue(projectFieldTolPlus).isNull()) {
                tolerancePlus = project.doubleValue(projectFieldTolPlus);
            }

            if (!project.getValue(projectFieldTolMinus).isNull()) {
                toleranceMinus = project.doubleValue(projectFieldTolMinus);

            }
            // Both bounds are inclusive; for example nominal 10.0, plus 0.2, minus 0.1 accepts 9.9
            // to 10.2. The minus tolerance is expected as a positive amount and subtracted.
            if ((actualValue >= MathUtils.add(projectValue, -toleranceMinus)) && (actualValue <= MathUtils.add(projectValue, tolerancePlus))) {
                isOK = true;
            }
        }
        document.setValue(okField, isOK);
    }
}
