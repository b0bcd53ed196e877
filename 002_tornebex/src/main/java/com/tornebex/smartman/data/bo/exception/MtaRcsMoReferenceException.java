package com.tornebex.smartman.data.bo.exception;

import com.tornebex.smartman.data.bo.RcsMo;
import com.tornebex.smartman.exception.SmException;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Wraps all the information needed to create cross reference check messages.
 */
public class MtaRcsMoReferenceException extends SmException {

    /**
     * serial
     */
    private static final long serialVersionUID = 2501910674901751061L;

    /**
     * list of reference errors
     */
    private List<MtaRcsMoReferenceException.ReferenceInfo> referenceInfo;

    /**
     * 
     * Wraps all the information needed to create cross reference check messages.
     */
    public MtaRcsMoReferenceException() {
        super();
    }

    /**
     * 
     * Wraps all the information needed to create cross reference check messages.
     *
     * @param message
     * @param cause
     */
    public MtaRcsMoReferenceException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Creates a exception with the given message and a set of reference informations
     * 
     * @param referenceInfo
     * @param message the exception message
     */
    public MtaRcsMoReferenceException(List<ReferenceInfo> referenceInfo, String message) {
        super(message);
        this.referenceInfo = referenceInfo;
    }

    /**
     * Creates a exception with the given cause
     * 
     * @param cause the cause (which is saved for later retrieval by the getCause() method).
     */
    public MtaRcsMoReferenceException(Throwable cause) {
        super(cause);
    }

    @Override
    protected boolean shallBeSentViaMail() {
        // Reference conflicts are expected results of a delete check, so this exception is kept
        // out of the mail path that SmException otherwise decides on.
        return false;
    }

    /**
     * Returns the live list, which stays null unless the list constructor or setReferenceInfo
     * supplied one; the other constructors leave it unset.
     */
    public List<ReferenceInfo> getReferenceInfo() {
        return referenceInfo;
    }

    public void setReferenceInfo(List<ReferenceInfo> referenceInfo) {
        this.referenceInfo = referenceInfo;
    }

    /**
     * records information about cross-references of an rcs mo
     * 
     */
    public static class ReferenceInfo {

        /**
         * customer id
         */
        private Integer customerId;

        /**
         * rcs mo
         */
        private RcsMo rcsMo;

        /**
         * References in taskBundles
         */
        private List<RcsMo> referencingTaskBundles;

        /**
         * References in command bundles
         */
        private List<RcsMo> referencingCommandBundles;

        /**
         * Reference as ssp task bundle
         */
        private boolean usedAsSspTaskbundle;

        /**
         * Reference as compliance violation action
         */
        private boolean usedAsComplianceViolationAction;

        /**
         * 
         * records information about cross-references of an rcs mo
         *
         * @param customerId
         * @param rcsMo
         */
        public ReferenceInfo(Integer customerId, RcsMo rcsMo) {
            // Both lists start empty and both flags start false, so a fresh ReferenceInfo reports
            // no reference errors until something is added.
            this.customerId = customerId;
            this.rcsMo = rcsMo;
            this.referencingTaskBundles = new ArrayList<RcsMo>();
            this.referencingCommandBundles = new ArrayList<RcsMo>();
            this.usedAsSspTaskbundle = false;
            this.usedAsComplianceViolationAction = false;
        }

        public Integer getCustomerId() {
            return customerId;
        }

        public void setCustomerId(Integer customerId) {
            this.customerId = customerId;
        }

        public RcsMo getRcsMo() {
            return rcsMo;
        }

        public void setRcsMo(RcsMo rcsMo) {
            this.rcsMo = rcsMo;
        }

        /**
         * Returns the internal list itself, so callers that add to it change this record directly.
         */
        public List<RcsMo> getReferencingTaskBundles() {
            return referencingTaskBundles;
        }

        /**
         * Duplicates are not filtered, so adding the same bundle twice counts it twice in size()
         * and in toString.
         */
        public void addReferencingTaskBundle(RcsMo rcsMo) {
            referencingTaskBundles.add(rcsMo);
        }

        public List<RcsMo> getReferencingCommandBundles() {
            return referencingCommandBundles;
        }

        public void addReferencingCommandBundle(RcsMo rcsMo) {
            referencingCommandBundles.add(rcsMo);
        }

        /**
         * 
         * @return <code>true</code>if reference errors were found. Def reference errors if ref tasks/commands > 0
         */
        public boolean containsReferenceErrors() {
            // Only task and command bundle references count as errors here; the SSP and compliance
            // violation flags are ignored, so a record with only those flags set returns false.
            if (referencingTaskBundles.size() > 0 || referencingCommandBundles.size() > 0) {
                return true;
            }
            return false;
        }

        public void setUsedAsSspTaskbundle(boolean usedAsSspTaskbundle) {
            // The flag is OR-ed in, so once true it stays true; passing false later has no effect.
            // For example set(true) then set(false) leaves it true.
            this.usedAsSspTaskbundle |= usedAsSspTaskbundle;
        }

        /**
         * Reads the same flag that setUsedAsSspTaskbundle sets, despite the different spelling in
         * the name.
         */
        public boolean isUsedAsSppTaskbundle() {
            return usedAsSspTaskbundle;
        }

        public boolean isUsedAsComplianceViolationAction() {
            return usedAsComplianceViolationAction;
        }

        public void setUsedAsComplianceViolationAction(boolean usedAsComplianceViolationAction) {
            // The flag is OR-ed in like the SSP flag: it can be raised but never cleared through
            // this setter.
            this.usedAsComplianceViolationAction |= usedAsComplianceViolationAction;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString() {
            // The output holds counts only, not the referencing bundles. For example two task
            // bundles and no command bundles give "#references in taskBundles=2, #references in
            // cmdBundles=0".
            StringBuilder sb = new StringBuilder();
            sb.append(new StringBuilder("customerId=").append(getCustomerId()).toString());
            // Throws NullPointerException if rcsMo is null, because getId() is called on it
            // without a check.
            sb.append(new StringBuilder(", rcsMoId=").append(getRcsMo().getId()).toString());
            sb.append(new StringBuilder(", #references in taskBundles=").append(getReferencingTaskBundles().size()).toString());
            sb.append(new StringBuilder(", #references in cmdBundles=").append(getReferencingCommandBundles().size()).toString());
            sb.append(new StringBuilder(", used as ssp task bundle=").append(usedAsSspTaskbundle).toString());
            sb.append(new StringBuilder(", used as compliance violation action=").append(usedAsComplianceViolationAction).toString());
            return sb.toString();
        }

    }

}
