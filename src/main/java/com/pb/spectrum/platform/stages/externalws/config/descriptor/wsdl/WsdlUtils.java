/*
 * Reads how a WSDL 1.1 binding operation goes on the wire, from the SOAP 1.1 or SOAP 1.2
 * extensibility elements of the operation, its binding, its input and its output. It yields the
 * style, the SOAP action, the body namespace, the message parts carried in the body, and which
 * parts travel as MIME attachments. Each reader scans a list of extensibility elements and handles
 * SOAP 1.1 and 1.2 elements alike. The style lookup falls back from the operation to its binding.
 * The class holds no state and all its members are static.
 */
package com.pb.spectrum.platform.stages.externalws.config.descriptor.wsdl;

import java.util.List;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Message;
import javax.wsdl.Part;
import javax.wsdl.extensions.mime.MIMEContent;
import javax.wsdl.extensions.mime.MIMEMultipartRelated;
import javax.wsdl.extensions.mime.MIMEPart;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.wsdl.extensions.soap12.SOAP12Binding;
import javax.wsdl.extensions.soap12.SOAP12Body;
import javax.wsdl.extensions.soap12.SOAP12Operation;

/**
 * Reads the SOAP and MIME binding extensions of a WSDL 1.1 binding operation.
 */
public final class WsdlUtils {
    /**
     * Compared exactly against the style string; any other value, including document or a missing
     * style, counts as not RPC.
     */
    public static final String RPC = "rpc";

    private WsdlUtils() {
    }

    /**
     * RPC when the operation's style says so, else when its binding's style does.
     */
    public static boolean isRpc(Definition definition, BindingOperation bindingOperation) {
        // The loop does not stop at a match, so when an operation carries several SOAP operation
        // elements the last one's style wins; a null style sends the lookup on to the binding.
        String style = null;
        for (Object element : bindingOperation.getExtensibilityElements()) {
            if (element instanceof SOAPOperation) {
                style = ((SOAPOperation) element).getStyle();
            } else if (element instanceof SOAP12Operation) {
                style = ((SOAP12Operation) element).getStyle();
            }
        }
        if (style == null) {
            // Runs only when the operation gives no style: scans every binding of the definition
            // and takes the style of one that lists this operation, the last such binding
            // deciding; if none lists it, style stays null and the result is false.
            for (Object bindingObj : definition.getAllBindings().values()) {
                Binding binding = (Binding) bindingObj;
                if (binding.getBindingOperations().contains(bindingOperation)) {
                    style = getBindingStyle(binding);
                }
            }
        }
        return RPC.equals(style);
    }

    /**
     * The style of the first SOAP 1.1 or 1.2 binding element, or null when the binding has
     * neither, in which case isRpc answers false.
     */
    private static String getBindingStyle(Binding binding) {
        for (Object element : binding.getExtensibilityElements()) {
            if (element instanceof SOAPBinding) {
                return ((SOAPBinding) element).getStyle();
            } else if (element instanceof SOAP12Binding) {
                return ((SOAP12Binding) element).getStyle();
            }
        }
        return null;
    }

    /**
     * The action of the first SOAP 1.1 or 1.2 operation element, or null when the operation has
     * none; elements of other kinds are skipped.
     */
    public static String getSoapAction(BindingOperation bindingOperation) {
        for (Object element : bindingOperation.getExtensibilityElements()) {
            if (element instanceof SOAPOperation) {
                return ((SOAPOperation) element).getSoapActionURI();
            } else if (element instanceof SOAP12Operation) {
                return ((SOAP12Operation) element).getSoapActionURI();
            }
        }
        return null;
    }

    /**
     * The namespace of the soap:body among the given extensibility elements, also inside a MIME
     * multipart.
     */
    public static String getSoapBodyNamespace(List extensibilityElements) {
        // Elements are checked in order: a multipart is searched part by part with this same
        // method, and its first part that yields a namespace ends the search, while a multipart
        // without a body lets the scan go on to later elements.
        for (Object element : extensibilityElements) {
            if (element instanceof SOAPBody) {
                return ((SOAPBody) element).getNamespaceURI();
            } else if (element instanceof SOAP12Body) {
                return ((SOAP12Body) element).getNamespaceURI();
            } else if (element instanceof MIMEMultipartRelated) {
                for (Object mimePart : ((MIMEMultipartRelated) element).getMIMEParts()) {
                    String namespace = getSoapBodyNamespace(((MIMEPart) mimePart).getExtensibilityElements());
                    if (namespace != null) {
                        return namespace;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Needs an operation with an input message and a binding input; the parts come from the
     * abstract message, narrowed by the binding input's soap:body.
     */
    public static Part[] getInputParts(BindingOperation bindingOperation) {
        return getParts(bindingOperation.getOperation().getInput().getMessage(),
                bindingOperation.getBindingInput().getExtensibilityElements());
    }

    /**
     * The output counterpart of getInputParts, with the same needs on the output side.
     */
    public static Part[] getOutputParts(BindingOperation bindingOperation) {
        return getParts(bindingOperation.getOperation().getOutput().getMessage(),
                bindingOperation.getBindingOutput().getExtensibilityElements());
    }

    /**
     * The message's parts in order, or those that the soap:body parts list names.
     */
    private static Part[] getParts(Message message, List extensibilityElements) {
        // Stays null when no SOAP body is present or its getParts gives null; with several body
        // elements the last one decides.
        List partNames = null;
        for (Object element : extensibilityElements) {
            if (element instanceof SOAPBody) {
                partNames = ((SOAPBody) element).getParts();
            } else if (element instanceof SOAP12Body) {
                partNames = ((SOAP12Body) element).getParts();
            }
        }
        // Without a list, every part in the message's declared order.
        if (partNames == null) {
            return (Part[]) message.getOrderedParts(null).toArray(new Part[0]);
        }
        // With a list, parts follow the list's order rather than the message's: parts a, b, c and
        // a list of c, a give c then a.
        return (Part[]) partNames.stream().map(name -> message.getPart((String) name)).toArray(Part[]::new);
    }

    public static boolean isAttachmentInputPart(Part part, BindingOperation bindingOperation) {
        return isAttachmentPart(part, bindingOperation.getBindingInput().getExtensibilityElements());
    }

    public static boolean isAttachmentOutputPart(Part part, BindingOperation bindingOperation) {
        return isAttachmentPart(part, bindingOperation.getBindingOutput().getExtensibilityElements());
    }

    /**
     * Whether a mime:content of a MIME multipart carries the part.
     */
    private static boolean isAttachmentPart(Part part, List extensibilityElements) {
        // Only mime:content elements directly inside a part of a top-level multipart are checked,
        // so without a multipart the answer is false.
        for (Object element : extensibilityElements) {
            if (element instanceof MIMEMultipartRelated) {
                for (Object mimePart : ((MIMEMultipartRelated) element).getMIMEParts()) {
                    for (Object content : ((MIMEPart) mimePart).getExtensibilityElements()) {
                        // Matched by part name; a mime:content naming no part fails the equals
                        // test instead of throwing.
                        if (content instanceof MIMEContent && part.getName().equals(((MIMEContent) content).getPart())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
