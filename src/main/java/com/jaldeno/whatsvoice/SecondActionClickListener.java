/*
 * Adds nothing to FirstActionClickListener, so a click calls Main.startListening.
 */
package com.jaldeno.whatsvoice;

/*
* The contact's picture button: starts listening, addressed to that contact.
*/
class SecondActionClickListener extends FirstActionClickListener {

    SecondActionClickListener(Main main) {
        super(main);
    }
}
