package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.OmaDmCommandDTO;
import com.tornebex.smartman.data.dao.OmaDmCommandParameterDTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * oma dm command transfer object
 * command and parameter
 *
 */
public class OmaDmCommand implements Serializable {
    private static final long serialVersionUID = 5461227451111623099L;

    /** Data Access Object */
    OmaDmCommandDTO command;
    OmaDmCommandParameter[] parameter;
    
    /**
     * create new OmaDmCommand
     *
     */
    public OmaDmCommand () {
        this(BoUtil.getInstance().getCoreDtoFactory().createOmaDmCommandDTO());
    }    
    
    /**
     * create OmaDmCommand from data access object
     * 
     * @param dto data access object
     */
    OmaDmCommand(final OmaDmCommandDTO dto) {
        if (dto == null) {
            throw new IllegalArgumentException("OmaDmCommandDto cannot be null");
        }
        command = dto;
        if (command.getParameter() != null) {
            List<OmaDmCommandParameter> paramList = new ArrayList<OmaDmCommandParameter>();
            Iterator<OmaDmCommandParameterDTO> iter = command.getParameter().iterator();
            
            while (iter.hasNext()) {
                OmaDmCommandParameterDTO param = iter.next();
                
                if (param == null) {
                    continue;
                }
                paramList.add(new OmaDmCommandParameter(param));
            }
            parameter = paramList.toArray(new OmaDmCommandParameter [paramList.size()]);
        } else {
            parameter = new OmaDmCommandParameter[0];
        }        
    }    

    /**
     * get name
     * 
     * @return name
     */
    public String getName() {
        return command.getName();
    }

    /**
     * set name
     * 
     * @param name name
     */
    public void setName(final String name) {
        command.setName(name);
    }

    /**
     * set the result of this command
     * 
     * @param resultCode result code
     */
    public void setResult(final String resultCode) {
        command.setResult(resultCode);
    }

    /**
     * set the result
     * 
     * @param resultValue result value
     */
    public void setResultValue(final String resultValue) {
        command.setResultValue(resultValue);
    }

    /**
     * get result
     * 
     * @return result code
     */
    public String getResult() {
        return command.getResult();
    }

    /**
     * get result value
     * 
     * @return result value
     */
    public String getResultValue() {
        return command.getResultValue();
    }

    /**
     * get command parameter
     * 
     * @return command parameter
     */
    public OmaDmCommandParameter [] getParameter() {
        return parameter;
    }    

    /**
     * get position
     * 
     * @return position
     */
    public Integer getPosition() {
        return command.getPosition();
    }    

    /**
     * set command parameter
     * 
     * @param parameter command parameter
     */
    public void setParameter(final OmaDmCommandParameter [] parameter) {
        List<OmaDmCommandParameterDTO> list;
        
        list = command.getParameter();
        if (list != null) {
            list.clear();
        }
        else {
            list = new ArrayList<OmaDmCommandParameterDTO>();
            command.setParameter(list);
        }
        
        for (int i = 0; i < parameter.length; i++) {
            list.add (parameter[i].getOmaDmCommandParameterDTO());
        }
        
        this.parameter = parameter;
    }
    
    /**
     * get data access object
     * 
     * @return data access object
     */
    OmaDmCommandDTO getOmaDmCommandDTO() {
        return command;
    }    
}
