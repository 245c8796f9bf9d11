package com.paypal.here.services.pxp.experiments;

import com.paypal.here.communication.response.pxp.PXPTreatmentDTO;

import java.util.List;

/**
 * An experiment is an abstraction of a code driven experiment run on the backend.
 * An experiment is invoked by fetching experiment data from the backend. The front end then performs the treatment
 * if one has been returned.
 *
 * NOTE: Treatments are cached, therefore a first time merchant wont be kicked into an experiment until the second time
 * there is a potential chance to start the experiment.
 */
public abstract class PXPExperiment {
    /**
     * List of treatments that this experiment can have
     */
    protected List<PXPTreatmentDTO> _treatmentList;
    /**
     * This is the default treatment that runs when no treatment has been returned by the server
     */
    protected final PXPTreatmentDTO _defaultTreatment;
    /**
     * By convention this should be the actual experiment name, or a an experiment name representative of the page.
     * It is used to call out to the server to see if an experiment exists for the given page.
     */
    protected String _pageName;
    /**
     * The experiment ID is, as it says, an ID for the experiment. It is also used as the key under which the
     * treatment is cached.
     */
    protected int _experimentID;


    /**
     * The treatment list is stored as given, not copied, so later changes to it change which IDs
     * getTreatment finds.
     */
    public PXPExperiment(String pageName, PXPTreatmentDTO defaultTreatment, List<PXPTreatmentDTO> treatmentList, int experimentID) {
        this._defaultTreatment = defaultTreatment;
        this._treatmentList = treatmentList;
        this._experimentID = experimentID;
        this._pageName = pageName;
    }

    public String getPageName() {
        return _pageName;
    }

    public int getExperimentID() {
        return _experimentID;
    }

    /**
     * Scans in order and returns the first treatment with a matching ID, so a later duplicate ID
     * is never returned. An unknown ID or an empty list yields the default treatment.
     */
    public PXPTreatmentDTO getTreatment(int treatmentID) {
        for (PXPTreatmentDTO treatmentDTO : _treatmentList){
            if (treatmentDTO.getTreatmentID()==treatmentID) return treatmentDTO;
        }
        return _defaultTreatment;
    }

    public PXPTreatmentDTO getDefaultTreatment(){
        return _defaultTreatment;
    }

}
